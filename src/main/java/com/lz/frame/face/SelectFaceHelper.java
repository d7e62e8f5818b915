/*
 * Builds the face panel from the codes EmojiParser supplies. The codes are split into pages of
 * PAGE_SIZE, one GridView per page, with a row of index dots that tracks the ViewPager. A tapped
 * face is made into its tag and passed through ParseEmojiMsgUtil, so the listener gets a
 * SpannableString that already shows the image. The extra last cell on each page calls
 * onFaceDeleted instead. Pages and dots are built once in the constructor, and the listener may be
 * set afterwards.
 */
package com.lz.frame.face;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.frame.moqie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel (the send bar's add_tool view): pages of faces, the last cell of each page
 * deletes. A picked face reaches the listener as its tag shown as the image.
 */
public class SelectFaceHelper {

	// faces per page; the page's 21st cell is the delete key
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	private EmojiParser mParser;
	private ViewPager mViewPager;
	private LinearLayout mIndexLayout;
	/**
	 * Built once and reused by the pager adapter; pages are never recreated.
	 */
	private List<View> mPages = new ArrayList<View>();
	private OnFaceOperateListener mFaceOperateListener;

	public SelectFaceHelper(Context context, View toolView) {
		mContext = context;
		mParser = EmojiParser.getInstance(context);
		mViewPager = (ViewPager) toolView.findViewById(R.id.face_viewpager);
		mIndexLayout = (LinearLayout) toolView.findViewById(R.id.msg_face_index_view);
		// The views must be found first, since initViews fills them.
		initViews();
	}

	public void setFaceOperateListener(OnFaceOperateListener listener) {
		mFaceOperateListener = listener;
	}

	private void initViews() {
		List<String> codes = mParser.getFaceCodes();
		int padding = (int) (4 * mContext.getResources().getDisplayMetrics().density);
		// One page and one dot per group of 20 codes. For example, 45 codes give pages of 20, 20
		// and 5, and three dots. No codes give no pages.
		for (int start = 0; start < codes.size(); start += PAGE_SIZE) {
			// subList is a view onto the parser's list, so each page keeps a slice of it rather
			// than a copy.
			mPages.add(createPage(codes.subList(start, Math.min(start + PAGE_SIZE, codes.size()))));
			// 页码圆点
			ImageView dot = new ImageView(mContext);
			dot.setPadding(padding, 0, padding, 0);
			mIndexLayout.addView(dot);
		}
		// Each position's key object is the prebuilt page view itself, which is why
		// isViewFromObject compares identity.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same page view is added back each time the pager needs it; destroyItem
				// removes it first.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// No page-change event fires for the first page, so its dot is marked here.
		updateIndex(0);
	}

	/**
	 * Relies on there being exactly one dot per page, both added in the same loop.
	 */
	private void updateIndex(int page) {
		for (int i = 0; i < mIndexLayout.getChildCount(); i++) {
			((ImageView) mIndexLayout.getChildAt(i)).setImageResource(i == page ? R.drawable.icon_jw_face_index_prs
					: R.drawable.icon_jw_face_index_nor);
		}
	}

	private View createPage(final List<String> codes) {
		GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.msg_face_gridview, null)
				.findViewById(R.id.msg_face_gv);
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// One cell more than the faces for the delete key. A 5-face last page has its
				// delete key at position 5.
				return codes.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < codes.size() ? codes.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated with the grid as parent but not attached, so the cell keeps its
					// layout params.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.face_item, parent, false);
				}
				ImageView face = (ImageView) convertView.findViewById(R.id.face_iv);
				// The image is set on every bind, so a recycled cell never keeps the previous
				// face.
				face.setImageResource(position < codes.size() ? mParser.getFaceResId(codes.get(position))
						: R.drawable.delete_image_selector);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored until a listener is set.
				if (mFaceOperateListener == null) {
					return;
				}
				// Positions below the face count are faces; the single position after them is the
				// delete key.
				if (position < codes.size()) {
					mFaceOperateListener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(mContext,
							EmojiParser.toTag(codes.get(position))));
				} else {
					mFaceOperateListener.onFaceDeleted();
				}
			}
		});
		return gridView;
	}

	public interface OnFaceOperateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}
}
