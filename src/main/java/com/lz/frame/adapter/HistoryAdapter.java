/*
 * Binds a list of History records to list rows showing title, type name and a yyyy-MM-dd date.
 * Each row is inflated once, and later calls reuse it through a ViewHolder stored in the view's
 * tag, so they only rebind the text.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.History;
import com.lz.frame.moqie.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 查询历史适配器
 */
public class HistoryAdapter extends SuperAdapter {
	private Context mContext;
	private List<History> mHistoryList;

	public HistoryAdapter(Context context, List<History> histories) {
		this.mContext = context;
		this.mHistoryList = histories;
	}

	@Override
	public int getCount() {
		return mHistoryList == null ? 0 : mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list getCount is 0, and this returns the boxed position rather than a
		// record.
		return mHistoryList == null ? position : mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout root's layout parameters are not applied
			// here; the holder built next is what later calls read back from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mType = (TextView) convertView.findViewById(R.id.type);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		
		History history = mHistoryList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mTitle.setText(history.getTitle());
		holder.mType.setText(history.getTypeName());
		// getTime is treated as epoch milliseconds, as Date(long) expects, and printed in the
		// device's default time zone, so the same value can show a different day on devices in
		// other zones.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		holder.mTime.setText(sdf.format(new Date(history.getTime())));
		
		return convertView;
	}

	private static class ViewHolder {
		public TextView mTitle;
		public TextView mType;
		public TextView mTime;
	}

}
