/*
 * Base class for the list adapters. Each instance takes the ImageLoader singleton and builds one
 * set of display options, which subclasses pass whenever they load a row image.
 */
package com.lz.frame.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the list adapters: the shared image loader and its display options.
 */
public abstract class SuperAdapter extends BaseAdapter {

	// 图片工具类
	protected ImageLoader mImageLoader;
	// 选项配置
	protected DisplayImageOptions mOptions;

	public SuperAdapter() {
		// The RGB_565 config in the options below uses two bytes per pixel instead of four, at the
		// cost of transparency.
		mImageLoader = ImageLoader.getInstance();
		// Same options as BaseActivity: memory and disk cache, and a recycled row is cleared
		// before its new picture loads.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
