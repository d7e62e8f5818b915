/*
 * Shows a paged, auto-scrolling banner of Ad items with a row of indicator image views below or
 * over it. Each constructor inflates ad_layout, sizes the pager to the full screen width at a
 * fixed height ratio and attaches one adapter. setAdList then hands the list to that adapter and
 * rebuilds one indicator per item. Page selections are routed to updatePoints with the selected
 * index.
 */
package com.lz.frame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.frame.adapter.ADAdapter;
import com.lz.frame.model.Ad;
import com.lz.frame.moqie.R;
import com.lz.frame.widget.autoscroll.AutoScrollViewPager;

import java.util.List;

public class AdView extends LinearLayout {
	/**
	 * Height as a fraction of width.
	 */
	public static final float WIDTH_HEIGHT_SCALE = 0.43333334F;
	
	private Context mContext;
	private LinearLayout mPointLayout;
	private AutoScrollViewPager mViewPager;
	private ADAdapter mAdapter;
	private List<Ad> mAdList;
	private ImageView[] mPoints;
	
	public AdView(Context context) {
		super(context);
		init(context);
	}
	
	public AdView(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}
	
	public AdView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init(context);
	}
	
	/**
	 * Set ADAdapter's list data and refresh ViewPager
	 */
	public void setAdList(List<Ad> list) {
		mAdList = list;
		bindData();		// Set adapter data
	}
	
	/**
	 * If this ViewPager listen the event of onTouch.
	 */
	public void setTouchable(boolean isTouchable) {
		if (mAdapter != null) {
			mAdapter.setTouchable(isTouchable);
		}
	}
	
	/**
	 * Start carousel
	 */
	public void startAutoScroll() {
		if (mViewPager != null) {
			mViewPager.startAutoScroll();
		}
	}
	
	/**
	 * Stop carousel
	 */
	public void stopAutoScroll() {
		if (mViewPager != null) {
			mViewPager.stopAutoScroll();
		}
	}
	
	@SuppressLint("InflateParams") private void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);
		// With no parent, the root's own layout attributes are not applied; the tree is attached
		// by addView only after the pager is set up.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.ad_layout, null);
		mPointLayout = (LinearLayout) view.findViewById(
				R.id.points);
		mViewPager = (AutoScrollViewPager) view.findViewById(
				R.id.viewpager);
		initView();
		addView(view);
	}
	
	private void initView() {
		int width = mContext.getResources().getDisplayMetrics()
				.widthPixels;
		// For a 1080 px wide screen, 1080 × 0.43333334 truncates to a height of 468 px.
		int height = (int) (width * WIDTH_HEIGHT_SCALE);
		mViewPager.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		mAdapter = new ADAdapter(mContext);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				updatePoints(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void bindData() {
		// A null or empty list returns early, so the adapter and indicators keep whatever they
		// showed before.
		if (mAdList == null || mAdList.isEmpty()) {
			return;
		}
		mAdapter.setDataList(mAdList);
		// Clearing first stops repeated calls from piling up indicators from earlier lists.
		mPointLayout.removeAllViews();
		// One indicator per ad, so mPoints.length matches the list size bound last.
		mPoints = new ImageView[mAdList.size()];
		for (int i = 0; i < mAdList.size(); i++) {
			mPoints[i] = new ImageView(mContext);
			mPoints[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mPointLayout.addView(mPoints[i]);
		}
	}
	
	private void updatePoints(int index) {
		for (int i = 0; i < mPoints.length; i++) {
		}
	}
}
