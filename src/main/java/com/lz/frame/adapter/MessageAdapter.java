/*
 * Binds a list of MessageInfo to message_item rows showing the title, the creation date and the
 * content as a summary. Rows are recycled through the ListView. The holder made at inflate time
 * stays on the view as its tag, and every later bind reads it back.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.MessageInfo;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

/**
 * 我的消息适配器
 */
public class MessageAdapter extends SuperAdapter {
	private Context mContext;
	private List<MessageInfo> mMessageList;

	public MessageAdapter(Context context, List<MessageInfo> messages) {
		this.mContext = context;
		this.mMessageList = messages;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, which keeps getView from reading the list.
		return mMessageList == null ? 0 : mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position is returned as the item.
		return mMessageList == null ? position : mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, as the lint suppression notes, so the root's layout params
			// are dropped.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		}

		MessageInfo message = mMessageList.get(position);
		// Valid only because the tag is set on every newly inflated row before this line runs.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mTitle.setText(message.getTitle());
		// Only the day is shown here; MessageDetailActivity shows the time as well.
		holder.mTime.setText(Utils.formatStringDate(message.getCreateTime(), "yyyy-MM-dd"));
		holder.mSummary.setText(message.getContent());

		return convertView;
	}

	private static class ViewHolder {
		public TextView mTitle;
		public TextView mTime;
		public TextView mSummary;
	}

}
