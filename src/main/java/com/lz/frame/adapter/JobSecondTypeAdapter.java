/*
 * Lists second-level job types, each row with a name and a check icon. The icon's visibility comes
 * from a parallel list of flags kept index for index with the type list. Rows are reused through a
 * ViewHolder in the view's tag.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.JobSecondType;
import com.lz.frame.moqie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘二级类型适配器
 */
public class JobSecondTypeAdapter extends SuperAdapter {
	private Context mContext;
	private List<JobSecondType> mJobTypeList;
	/**
	 * Holds one flag per type, at the same index as mJobTypeList; the constructor fills it with
	 * false, so every icon starts hidden.
	 */
	private List<Boolean> mCheckedValueList;
	private JobSecondType mJobSecondType;
	
	public JobSecondTypeAdapter(Context context, List<JobSecondType> jobTypes){
		this.mContext = context;
		this.mJobTypeList = jobTypes;
		this.mCheckedValueList = new ArrayList<Boolean>();
		// A null type list leaves the flag list empty, which matches a getCount of 0.
		if(mJobTypeList != null){
			for(int i=0; i<mJobTypeList.size(); i++){
				mCheckedValueList.add(false);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mJobTypeList == null ? 0 : mJobTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed position; getCount reports 0 then.
		return mJobTypeList == null ? position : mJobTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.job_second_type_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.text_type);
			holder.mChecked = (ImageView) convertView.findViewById(R.id.type_check);
			convertView.setTag(holder);
		}
		
		JobSecondType type = mJobTypeList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mType.setText(type.getName());
		
		// 显示或隐藏选中图标
		boolean checked = mCheckedValueList.get(position);
		holder.mChecked.setVisibility(checked ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	public JobSecondType getCheckedSecondType(){
		return mJobSecondType;
	}
	
	private static class ViewHolder {
		public TextView mType;
		public ImageView mChecked;
	}

}
