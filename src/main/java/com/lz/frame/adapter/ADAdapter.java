/*
 * Feeds a pager with ad pages once setDataList has accepted a non-empty list. Each page is an
 * inflated ad_item layout whose icon is sized to the screen width and a height derived from that
 * width. The reported page count is effectively endless, and getItem wraps positions back onto the
 * list, so the pager can keep scrolling while cycling through the same ads.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lz.frame.model.Ad;
import com.lz.frame.moqie.R;
import com.lz.frame.view.AdView;

import java.util.List;

public class ADAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mTouchable = true;
	private List<Ad> mADList;
	private int mWidth;
	private int mHeight;
	
	public ADAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTouchable(boolean touchable) {
		this.mTouchable = touchable;
	}

	@Override
	public int getCount() {
		// Zero until setDataList stores a list, so no page is built before the sizes exist. After
		// that, Integer.MAX_VALUE lets the pager scroll as if it had no end.
		return mADList == null ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Wraps any pager position onto the list. For example, with 3 ads position 7 gives 7 % 3 =
		// 1, the second ad.
		return mADList.get(position % mADList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<Ad> ADList) {
		// A null or empty list is ignored and the earlier list and sizes are kept. This also keeps
		// getItem's modulo from dividing by zero.
		if (ADList == null || ADList.isEmpty()) {
			return;
		}
		mADList = ADList;
		// The width is the display width in pixels.
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// and to the pager's height
		mHeight = (int) (mWidth * AdView.WIDTH_HEIGHT_SCALE);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// The page is inflated without a parent, so the explicit size on the icon below is what
		// decides its dimensions.
		View view = mInflater.inflate(R.layout.ad_item, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		iconView.setLayoutParams(params);
		// The pager requires instantiateItem to add the page itself. The returned view is the key
		// that isViewFromObject and destroyItem receive.
		collection.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}
}
