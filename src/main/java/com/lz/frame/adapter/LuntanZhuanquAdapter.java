/*
 * Binds forum posts to rows showing the author nickname, title, content and the comment and visit
 * counts. Rows are inflated once and reused through a ViewHolder in the view's tag. Every field is
 * set on each call, so a recycled row shows only the current post.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Posts;
import com.lz.frame.moqie.R;

import java.util.List;

/**
 * 论坛专区适配器
 */
public class LuntanZhuanquAdapter extends SuperAdapter {
	private Context mContext;
	private List<Posts> mPostsList;

	public LuntanZhuanquAdapter(Context context, List<Posts> posts) {
		this.mContext = context;
		this.mPostsList = posts;
	}

	@Override
	public int getCount() {
		return mPostsList == null ? 0 : mPostsList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed position; getCount reports 0 then.
		return mPostsList == null ? position : mPostsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.luntan_zhuanqu_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.mHuifuCount = (TextView) convertView.findViewById(R.id.huifu_count);
			holder.mChakanCount = (TextView) convertView.findViewById(R.id.chakan_count);
			convertView.setTag(holder);
		}

		Posts posts = mPostsList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mName.setText(posts.getUserNick());
		holder.mTitle.setText(posts.getTitle());
		// The full content goes into the summary view; any shortening depends on the row layout.
		holder.mSummary.setText(posts.getContent());
		// Counts are converted with String.valueOf before display, so a count of 12 is set as the
		// text "12".
		holder.mHuifuCount.setText(String.valueOf(posts.getCommentTimes()));
		holder.mChakanCount.setText(String.valueOf(posts.getVisitTimes()));

		return convertView;
	}

	private static class ViewHolder {
		public TextView mName;
		public TextView mTitle;
		public TextView mSummary;
		public TextView mHuifuCount;
		public TextView mChakanCount;
	}

}
