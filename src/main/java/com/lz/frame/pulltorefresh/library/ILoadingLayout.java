/*
 * Setters that customize a pull-to-refresh loading indicator: its pulling, refreshing and release
 * labels, its drawable, its typeface and its last-updated text.
 */
package com.lz.frame.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLoadingDrawable(Drawable drawable);
	
	public void setTextTypeface(Typeface tf);
	
	public void setLastUpdatedLabel(CharSequence label);
}
