/*
 * Binds a list of Resume records to list rows, one inflated resume_item row per entry. getCount
 * and getItem report the supplied list. getView reuses a recycled row when the list view passes
 * one back, and finds its text views through a ViewHolder stored in the row's tag.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Resume;
import com.lz.frame.moqie.R;

import java.util.List;

/**
 * 应聘登记
 * 
 */

public class ResumeAdapter extends SuperAdapter {

	private Context mContext;
	/**
	 * The constructor stores this reference without copying it, and getCount reads its current
	 * size on every call.
	 */
	private List<Resume> mResumeList;
	
	public ResumeAdapter(Context mContext, List<Resume> mResumeList) {
		this.mContext = mContext;
		this.mResumeList = mResumeList;
	}

	@Override
	public int getCount() {
		return mResumeList == null ? 0 : mResumeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResumeList == null ? position : mResumeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The row's views are looked up only when the row is first inflated; later binds reuse the
		// holder saved in the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.resume_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mXinzi = (TextView) convertView.findViewById(R.id.xinzi);
			holder.mZhiwei = (TextView) convertView.findViewById(R.id.zhiwei);
			holder.mJingyan = (TextView) convertView.findViewById(R.id.jingyan);
			holder.mDizhi = (TextView) convertView.findViewById(R.id.dizhi);
			convertView.setTag(holder);
		}
		
		Resume resume = mResumeList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mName.setText(resume.getName());
		holder.mXinzi.setText(resume.getExpectedSalary());
		holder.mZhiwei.setText(resume.getJobName());
		holder.mJingyan.setText(resume.getWorkYear());
		// The address line joins city and area with a hyphen, so city "A" and area "B" display as
		// "A-B".
		holder.mDizhi.setText(resume.getCityName() + "-" + resume.getAreaName());
		
		return convertView;
	}

	private static class ViewHolder {
		
		public TextView mName;	// 姓名
		public TextView mXinzi; // 期望薪资
		public TextView mZhiwei;// 职位
		public TextView mJingyan;// 工作经验
		public TextView mDizhi;
		
	}
	
}
