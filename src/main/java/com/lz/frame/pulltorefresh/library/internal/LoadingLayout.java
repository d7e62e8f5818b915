/*
 * Draws one loading row and moves it between three states. pullToRefresh shows the arrow with the
 * pull label, releaseToRefresh swaps only the text, and refreshing replaces the arrow with the
 * spinner and the refreshing label. fromEnd picks the footer version, with the inner frame pinned
 * to the top and the from-bottom labels; otherwise the row is the header version. The label
 * setters only store text, so a new label appears at the next state call.
 */
package com.lz.frame.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.ILoadingLayout;

/**
 * The header (or footer) row shown while pulling and refreshing: arrow, spinner and labels.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mSubHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		// Inflating with this view as root puts the layout's views inside this frame, which is why
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		// while pulled out only partly, the edge next to the list shows
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.fl_inner).getLayoutParams();
		lp.gravity = fromEnd ? Gravity.TOP : Gravity.BOTTOM;
		if (fromEnd) {
			setPullLabel(context.getString(R.string.pull_to_refresh_from_bottom_pull_label));
			setRefreshingLabel(context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
			setReleaseLabel(context.getString(R.string.pull_to_refresh_from_bottom_release_label));
		} else {
			setPullLabel(context.getString(R.string.pull_to_refresh_pull_label));
			setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));
			setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label));
		}
		// Starts in the pull state, with the arrow shown and the spinner hidden.
		pullToRefresh();
	}

	public void pullToRefresh() {
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		// The arrow and spinner keep whatever visibility the previous state gave them.
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The label is only stored here; it reaches the text view at the next pullToRefresh call.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Only the main label gets the typeface; the sub label keeps its own.
		mHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// A null or empty label hides the sub label entirely, so it takes no space in the row.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
