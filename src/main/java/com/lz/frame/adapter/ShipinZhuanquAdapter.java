/*
 * Binds a list of Posts to shipin_zhuanqu_item rows: the title, the poster's nickname, and the
 * reply and view counts. A row is inflated only when none can be reused. Its ViewHolder is
 * attached as the tag, so rebinding skips the view lookups.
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
 * 视频专区适配器
 */
public class ShipinZhuanquAdapter extends SuperAdapter {
	private Context mContext;
	private List<Posts> mPostsList;

	public ShipinZhuanquAdapter(Context context, List<Posts> posts) {
		this.mContext = context;
		this.mPostsList = posts;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached with a null list.
		return mPostsList == null ? 0 : mPostsList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position is handed back as the item.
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
			// Inflated without a parent, so the root's layout params do not apply; the lint
			// suppression covers this.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shipin_zhuanqu_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mHuifuCount = (TextView) convertView.findViewById(R.id.huifu_count);
			holder.mChakanCount = (TextView) convertView.findViewById(R.id.chakan_count);
			convertView.setTag(holder);
		}

		Posts posts = mPostsList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mTitle.setText(posts.getTitle());
		holder.mName.setText(posts.getUserNick());
		// Converted with String.valueOf, because an int passed to setText would be looked up as a
		// string resource id.
		holder.mHuifuCount.setText(String.valueOf(posts.getCommentTimes()));
		// The view count goes into chakan_count, and the reply count above goes into huifu_count.
		holder.mChakanCount.setText(String.valueOf(posts.getVisitTimes()));

		return convertView;
	}

	private static class ViewHolder {
		public TextView mTitle;
		public TextView mName;
		public TextView mHuifuCount;
		public TextView mChakanCount;
	}

}
