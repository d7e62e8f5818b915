/*
 * Builds the list for the pull-to-refresh base. The base's header and footer loading layouts
 * become the list's own first and last rows. The two isReady checks tell the base when the list
 * rests at its top or bottom edge, so that a further drag becomes a pull. When the adapter is null
 * or empty, both checks pass, so an empty list can be pulled either way.
 */
package com.lz.frame.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lz.frame.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		// The loading layouts are the list's own first and last rows, not selectable, so the
		// list's items start at position 1.
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView(getHeaderLayout(), FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lv.addHeaderView(headerFrame, null, false);
		FrameLayout footerFrame = new FrameLayout(context);
		footerFrame.addView(getFooterLayout(), FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lv.addFooterView(footerFrame, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// the header row or the first item is at the top, not scrolled past
		if (lv.getFirstVisiblePosition() <= 1) {
			View first = lv.getChildAt(0);
			if (first != null) {
				// The child at index 0 is the topmost row on screen. A top at or below the list's
				// top edge means that row is not cut off.
				return first.getTop() >= 0;
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// the last item or the footer row is at the bottom
		int lastVisible = lv.getLastVisiblePosition();
		// getCount includes the header and footer, so count - 1 is the footer and count - 2 is the
		// last item. With 10 items the count is 12, and a last visible position of 10 or 11
		// qualifies. The child index is that position minus the first visible one.
		if (lastVisible >= lv.getCount() - 2) {
			View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= lv.getHeight();
			}
		}
		return false;
	}

	@Override
	protected void onPullFromEnd() {
		ListView lv = getRefreshableView();
		// Selecting the last position, which is the footer row, brings the footer loading layout
		// into view.
		lv.setSelection(lv.getCount() - 1);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
