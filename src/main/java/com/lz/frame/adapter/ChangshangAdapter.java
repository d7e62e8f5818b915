/*
 * Shows Company entries as list rows, each with a name, the product text in the view named
 * zhuying, and a place line. Views are cached in a holder stored as the row's tag. The place line
 * first gets the city or an empty text, and is then replaced by city plus area whenever an area is
 * present.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Company;
import com.lz.frame.moqie.R;

import java.util.List;

public class ChangshangAdapter extends SuperAdapter {

	private Context mContext;
	private List<Company> mCompanyList;

	public ChangshangAdapter(Context context, List<Company> companyList) {
		this.mContext = context;
		this.mCompanyList = companyList;
	}

	@Override
	public int getCount() {
		return mCompanyList == null ? 0 : mCompanyList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position itself is returned instead of a Company.
		return mCompanyList == null ? position : mCompanyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets its holder here. Both new and recycled rows then read it back from the
		// tag below, so every inflated view must carry one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.changshang_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mCompany = (TextView) convertView.findViewById(R.id.company);
			holder.mZhuying = (TextView) convertView.findViewById(R.id.zhuying);
			holder.mArea = (TextView) convertView.findViewById(R.id.area);

			convertView.setTag(holder);
		}
		Company company = mCompanyList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mCompany.setText(company.getName());
		holder.mZhuying.setText(company.getProduct());
		// City name alone is shown when only the city is present; with neither, no place.
		if(!TextUtils.isEmpty(company.getCityName())) {
			holder.mArea.setText(company.getCityName());
		} else {
			holder.mArea.setText("");
		}
		// A non-empty area replaces the text set above with city and area joined without a
		// separator. For example, city "X" and area "Y" show "XY".
		if(!TextUtils.isEmpty(company.getAreaName())) {
			holder.mArea.setText(company.getCityName() + company.getAreaName());
		}
		return convertView;
	}

	/**
	 * Holds the three text views of one company row.
	 */
	private static class ViewHolder {

		public TextView mCompany;
		public TextView mZhuying;
		public TextView mArea;
	}

}
