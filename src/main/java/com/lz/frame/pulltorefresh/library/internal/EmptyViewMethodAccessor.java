/*
 * Two setters for attaching an empty-state view, one public and one internal.
 */
package com.lz.frame.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
