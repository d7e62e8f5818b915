/*
 * Advances a ViewPager on a repeating timer. mScrollTask reposts itself on every run, and start
 * and stop add and remove that single task.
 */
package com.lz.frame.widget.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, moves to the next page every INTERVAL ms, back to the first
 * after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final long INTERVAL = 3000;

	private Runnable mScrollTask = new Runnable() {

		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Wraps around: with 4 pages, page 3 gives 4, which is not below 4, so the pager
				// goes to 0.
				int next = getCurrentItem() + 1;
				setCurrentItem(next < adapter.getCount() ? next : 0, true);
			}
			// Reposts even with no adapter or only one page, so the timer keeps running until
			// stopAutoScroll.
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		// a second start does not make a second timer
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	public void stopAutoScroll() {
		removeCallbacks(mScrollTask);
	}
}
