/*
 * On every scroll, finds the section that holds the top adapter row and gets that section's header
 * view from the adapter. The header is never added as a child, so it is measured and laid out by
 * hand. The scroll step also works out how far the next header pushes it up. dispatchDraw paints
 * the header over the rows, and dispatchTouchEvent keeps touches that begin on it away from the
 * list.
 */
package com.lz.frame.widget.pinnedheaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter whose current section header stays drawn at the top once
 * the list is scrolled past it. The pinned header is only drawn, so taps on it go to the
 * PinnedSectionHeaderClickListener: left half action one, right half action two.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	public interface PinnedSectionHeaderClickListener {
		public void onActionOneClicked();

		public void onActionTwoClicked();
	}

	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * -1 matches no section, so the first scroll asks the adapter for a new view.
	 */
	private int mCurrentSection = -1;
	private float mHeaderOffset;
	private boolean mHeaderTouched;
	private PinnedSectionHeaderClickListener mListener;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list holds a single scroll listener, so a later setOnScrollListener call would
		// replace this one and the header would stop following the scroll.
		super.setOnScrollListener(this);
	}

	public void setPinnedSectionHeaderClickListener(PinnedSectionHeaderClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter leaves mAdapter null, and onScroll then pins nothing.
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mCurrentHeader = null;
		mCurrentSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// rows above the adapter's (the list's own headers) are not pinned
		int first = firstVisibleItem - getHeaderViewsCount();
		if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(first);
		// the same view is rebound each time, so a redraw shows the adapter's current state
		View reuse = section == mCurrentSection ? mCurrentHeader : null;
		mCurrentHeader = mAdapter.getSectionHeaderView(section, reuse, this);
		mCurrentSection = section;
		measureHeader(mCurrentHeader);

		// the next section's header pushes the pinned one up
		mHeaderOffset = 0;
		// Child i shows adapter position first + i. Only the first header below the top row
		// counts: with a 40 px header and the next header's top at 25, the offset is -15, sliding
		// the pinned header 15 px up.
		for (int i = 1; i < visibleItemCount; i++) {
			int position = first + i;
			if (position < mAdapter.getCount() && mAdapter.isSectionHeader(position)) {
				View next = getChildAt(i);
				if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
					mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void measureHeader(View header) {
		// The header gets the list's inner width and its own natural height. Laying it out at 0,0
		// gives it a size to draw at.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null) {
			int saveCount = canvas.save();
			// Drawn after the rows so that it covers them; the clip keeps it within its measured
			// size.
			canvas.translate(getPaddingLeft(), mHeaderOffset);
			canvas.clipRect(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
			mCurrentHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = isOnHeader(ev);
		}
		if (!mHeaderTouched) {
			return super.dispatchTouchEvent(ev);
		}
		// a touch that starts on the pinned header stays with it
		if (action == MotionEvent.ACTION_UP) {
			mHeaderTouched = false;
			if (isOnHeader(ev) && mListener != null) {
				// Splits by x: in a 720 px wide list, x 300 triggers action one and x 400 triggers
				// action two. An up event outside the header calls nothing.
				if (ev.getX() < getWidth() / 2) {
					mListener.onActionOneClicked();
				} else {
					mListener.onActionTwoClicked();
				}
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
		}
		// Every event of a header touch is consumed here, so the list never scrolls or clicks from
		// it.
		return true;
	}

	private boolean isOnHeader(MotionEvent ev) {
		return mCurrentHeader != null && ev.getY() >= mHeaderOffset
				&& ev.getY() < mHeaderOffset + mCurrentHeader.getMeasuredHeight();
	}
}
