/*
 * Binds a list of SupplyDemand to supply_demand_item rows: a bracketed type label, the product
 * name and the price description. Rows are recycled. The ViewHolder made at inflate time is kept
 * as the view's tag and reused on each later bind.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.SupplyDemand;
import com.lz.frame.moqie.R;

import java.util.List;

/**
 * 供求信息适配器
 */
public class SupplyDemandAdapter extends SuperAdapter {
	private Context mContext;
	private List<SupplyDemand> mSupplyDemandList;

	public SupplyDemandAdapter(Context context, List<SupplyDemand> supplyDemands) {
		this.mContext = context;
		this.mSupplyDemandList = supplyDemands;
	}

	@Override
	public int getCount() {
		// A null list reports no rows, so getView never reads a null list.
		return mSupplyDemandList == null ? 0 : mSupplyDemandList.size();
	}

	@Override
	public Object getItem(int position) {
		// Without a list, the position is returned as the item.
		return mSupplyDemandList == null ? position : mSupplyDemandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root's layout params are lost; this is accepted by
			// the lint suppression.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.supply_demand_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.type);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}

		SupplyDemand supplyDemand = mSupplyDemandList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// sdType 1 是供应，其他是需求
		holder.mType.setText(supplyDemand.getSdType() == 1 ? "[供应]" : "[需求]");
		// The name and price description are shown as stored, with no formatting.
		holder.mName.setText(supplyDemand.getName());
		holder.mPrice.setText(supplyDemand.getPriceDesc());

		return convertView;
	}

	private static class ViewHolder {
		public TextView mType;	// 供求类型
		public TextView mName;	// 产品名称
		public TextView mPrice;	// 价格说明
	}

}
