/*
 * Base class for the app's fragments. It provides shared image-loading options, a full-screen
 * loading overlay, a swap between loading and content views, and common error handling after
 * network requests. Subclasses assign mLoading, mContent and mPullToRefreshListView themselves.
 * hideLoading clears all three loading states at once, and the error helpers call it before
 * showing a toast.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class BaseFragment extends Fragment
{
	protected PullToRefreshListView mPullToRefreshListView;
	protected ImageLoader mImageLoader;
	private View mLoadingView;
	protected DisplayImageOptions mOptions;
	protected View mLoading;
	protected View mContent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, rotated according to their EXIF data, and
		// decoded as RGB_565, which uses two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		        .cacheOnDisk(true).considerExifParams(true)
		        .bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@SuppressLint("InflateParams")
	protected void showDialog(String msg) {
		// The overlay is inflated and added to the activity's content only on the first call;
		// later calls just show it again.
		if(mLoadingView == null){
			mLoadingView =LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, null);
			// 拦截点击，避免加载时操作下层界面
			mLoadingView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			getActivity().addContentView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Hides the soft keyboard so it is not left open over the overlay.
		View focus = getActivity().getCurrentFocus();
		if(focus != null){
			Utils.hideKeyboard(getActivity(), focus);
		}
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	protected void hideDialog()
	{
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	protected void showLoading()
	{
		// Both views are optional; if a subclass set neither of them, or only one, nothing
		// changes.
		if (mLoading != null && mContent != null) {
			mLoading.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
		}
	}

	protected void showContent()
	{
		if (mLoading != null && mContent != null) {
			mLoading.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
		}
	}

	protected void getTopAdList(AdView adView)
	{
	}

	protected void getAdList(
	        AdView adView,
	        String type,
	        String id)
	{
	}
	
	protected void onRefreshComplete(){
		if(mPullToRefreshListView != null && mPullToRefreshListView.isRefreshing()){
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Only page 1 shows the failure toast; later pages just end loading.
	 */
	protected void showErrorIfNeed(int pageIndex)
	{
		hideLoading();
		if (pageIndex == 1) {
			Utils.showShortToast(getActivity(), "获取数据失败");
		}
	}
	
	protected void hideLoading(){
		hideDialog();
		showContent();
		onRefreshComplete();
	}

	protected void requestError()
	{
		hideLoading();
		Utils.showShortToast(getActivity(), "获取数据失败");
	}

	protected void responseError(JSONObject json)
	{
		hideLoading();
		Utils.showShortToast(getActivity(), HttpUtil.getErrorMessage(json));
	}

	protected boolean isLogin()
	{
		// A user counts as logged in when HttpUtil holds a non-empty token.
		return !TextUtils.isEmpty(HttpUtil.getToken());
	}

}
