/*
 * Binds job postings to rows showing a combined title, the company, the salary text and a
 * yyyy-MM-dd update date. Rows are inflated once and reused through a ViewHolder stored in the
 * view's tag, and every field is rebound on each call.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Recruit;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

/**
 * 招聘适配器
 */
public class RecruitAdapter extends SuperAdapter {
	private Context mContext;
	private List<Recruit> mRecruitList;
	
	public RecruitAdapter(Context context, List<Recruit> recruits){
		this.mContext = context;
		this.mRecruitList = recruits;
	}
	
	@Override
	public int getCount() {
		return mRecruitList == null ? 0 : mRecruitList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed position; getCount reports 0 then.
		return mRecruitList == null ? position : mRecruitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams") 
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recruit_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mCompany = (TextView) convertView.findViewById(R.id.company);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		
		Recruit recruit = mRecruitList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The title joins the posting name with the job name in parentheses, so name "Fitter" and
		// job "Welder" give "Fitter(Welder)"; string concatenation prints a null part as "null".
		holder.mTitle.setText(recruit.getName() + "(" + recruit.getJobName() + ")");
		holder.mCompany.setText(recruit.getCompanyName());
		holder.mPrice.setText(recruit.getSalaryDesc());
		// The row shows the update time, not the creation time, formatted with a day-only pattern.
		holder.mTime.setText(Utils.formatStringDate(recruit.getUpdateTime(), "yyyy-MM-dd"));
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mTitle;
		public TextView mCompany;
		public TextView mPrice;
		public TextView mTime;
	}
	
	
}
