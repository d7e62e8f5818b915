/*
 * Template base for the app's activities. onCreate sets the layout and prepares shared
 * image-loading options, then calls initView and initData in that order, so subclasses can look up
 * views in initView and use them in initData. It offers two loading displays: a full-screen
 * overlay added on demand, and a loading/content view pair that subclasses assign. hideLoading
 * resets both, plus any pull-to-refresh state.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.lz.frame.view.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Base activity
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Inflated once on the first showDialog call and reused afterwards.
	 */
	private View mLoadingView;
	/**
	 * Subclasses assign this pair in initView; while either is null, showLoading and showContent
	 * do nothing.
	 */
	protected View mLoading;
	protected View mContent;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;

	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, whose findViewById calls need the content view.
		setContentLayout();
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 缓存到内存
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true) // 缓存到外存
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 图像设置为565
		initView();
		initData();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setContentLayout();

	@SuppressLint("InflateParams")
	protected void showDialog(String msg) {
		if (mLoadingView == null) {
			mLoadingView = LayoutInflater.from(this).inflate(
					R.layout.loading_view, null);
			// 忽略点击事件
			mLoadingView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Added on top of the existing content and sized to fill it, so the overlay covers the
			// whole screen.
			addContentView(mLoadingView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// The keyboard is hidden for whichever view holds focus; with no focus this is skipped.
		View view = getCurrentFocus();
		if (view != null) {
			Utils.hideKeyboard(this, view);
		}

		mLoadingView.setVisibility(View.VISIBLE);
	}

	protected void hideDialog() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * show loading view
	 */
	protected void showLoading() {
		if (mLoading != null && mContent != null) {
			mLoading.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
		}
	}

	protected void showContent() {
		if (mLoading != null && mContent != null) {
			mLoading.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stop refreshing
	 */
	protected void onRefreshComplete() {
		if (mPullToRefreshListView != null && mPullToRefreshListView.isRefreshing()) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	protected void showErrorIfNeed(int pageIndex) {
		hideLoading();
		// Only a failed first page shows a toast; later pages just stop loading.
		if (pageIndex == 1) {
			Utils.showShortToast(this, "获取数据失败");
		}
	}

	/**
	 * Hide loading view
	 */
	protected void hideLoading() {
		hideDialog();
		showContent();
		onRefreshComplete();
	}

	protected void requestError() {
		hideLoading();
		Utils.showShortToast(this, "获取数据失败");
	}

	protected void responseError(JSONObject response) {
		hideLoading();
		Utils.showShortToast(this, HttpUtil.getErrorMessage(response));
	}
	
	protected boolean isLogin() {
		// Login is judged only by a non-empty token.
		return !TextUtils.isEmpty(HttpUtil.getToken());
	}
	
	protected void getAdList(final AdView adView, String adTypeId, String result) {
	}
}
