/*
 * Serves one of two lists through the same waifa_item row: Company entries in mode 0 and Waifa
 * entries in mode 1. getCount, getItem and getView all read mType to choose the list, so all three
 * work on the same one. doActionOne and doActionTwo switch the mode and call notifyDataSetChanged,
 * which makes the list view rebuild its rows from the other list. Both lists are stored at
 * construction, and switching modes does not change them.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Company;
import com.lz.frame.model.Waifa;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

/**
 * 公司列表条目适配器
 * 
 */

public class WaifaAdapter extends SuperAdapter {

	private Context mContext;
	private List<Waifa> mWaifaList;
	private List<Company> mCompanyList;
	/**
	 * Starts at 0, so a new adapter shows the company list until doActionTwo is called.
	 */
	private int mType = 0; // 0:找工厂 1：招外发

	public WaifaAdapter(Context mContext, List<Waifa> mWaifaList,
			List<Company> mCompanyList) {
		this.mContext = mContext;
		this.mWaifaList = mWaifaList;
		this.mCompanyList = mCompanyList;
	}

	@Override
	public int getCount() {
		if (mType == 0) {
			return mCompanyList == null ? 0 : mCompanyList.size();
		} else {
			return mWaifaList == null ? 0 : mWaifaList.size();
		}
	}

	@Override
	public Object getItem(int position) {

		if (mType == 0) {
			return mCompanyList == null ? position : mCompanyList.get(position);
		} else {
			return mWaifaList == null ? position : mWaifaList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Both modes share one layout and one holder, so a row recycled across a mode switch can
		// be rebound directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.waifa_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.mCity = (TextView) convertView.findViewById(R.id.city);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The four text views are filled differently per mode. A company uses its name, product,
		// city and date. A Waifa entry uses its company name, requirement, city and date. Both
		// format the date with the yyyy-MM-dd pattern.
		if (mType == 0) {
			// 找工厂

			Company company = mCompanyList.get(position);
			holder.mName.setText(company.getName());
			holder.mSummary.setText(company.getProduct());
			holder.mCity.setText(company.getCityName());
			holder.mTime.setText(Utils.formatStringDate(company.getCreateTime(), "yyyy-MM-dd"));

		} else {
			// 招外发

			Waifa waifa = mWaifaList.get(position);
			holder.mName.setText(waifa.getCompanyName());
			holder.mSummary.setText(waifa.getRequirement());
			holder.mCity.setText(waifa.getCityName());
			holder.mTime.setText(Utils.formatStringDate(waifa.getCreateTime(), "yyyy-MM-dd"));
			
		}

		return convertView;
	}

	private static class ViewHolder {

		public TextView mName; // 企业名称
		public TextView mSummary; // 企业简介
		public TextView mCity; // 所在城市
		public TextView mTime; // 发布时间

	}

	/**
	 * 找工厂
	 */
	public void doActionOne() {
		// Only the mode changes here; the contents of both lists stay as they are.
		mType = 0;
		notifyDataSetChanged();
	}

	/**
	 * 招外发
	 */
	public void doActionTwo() {
		mType = 1;
		notifyDataSetChanged();
	}

}
