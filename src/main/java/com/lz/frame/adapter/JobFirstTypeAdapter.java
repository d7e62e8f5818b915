/*
 * Lists first-level job types as single-line text rows, reusing a ViewHolder stored in each row's
 * tag after the first inflate.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.JobFirstType;
import com.lz.frame.moqie.R;

import java.util.List;

/**
 * 招聘一级类型适配器
 */
public class JobFirstTypeAdapter extends SuperAdapter {
	private Context mContext;
	private List<JobFirstType> mJobTypeList;
	
	public JobFirstTypeAdapter(Context context, List<JobFirstType> jobTypes){
		this.mContext = context;
		this.mJobTypeList = jobTypes;
	}
	
	@Override
	public int getCount() {
		return mJobTypeList == null ? 0 : mJobTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list getCount is 0, and this returns the boxed position instead of a type.
		return mJobTypeList == null ? position : mJobTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and wired to its holder; a recycled row already carries a
		// holder in its tag, which the cast below relies on.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.job_first_type_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.text_type);
			convertView.setTag(holder);
		}
		
		JobFirstType type = mJobTypeList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Only the type's name is bound, and it is set on every call so a reused row drops its old
		// text.
		holder.mType.setText(type.getName());
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mType;
	}

}
