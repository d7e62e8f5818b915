/*
 * Supplies rows for a dropdown from a string array, and each row is a single text view. The array
 * is set after construction through setDropdownList, and the count is zero until then. Views are
 * cached in a holder stored as the row's tag.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.moqie.R;

public class DropdownAdapter extends SuperAdapter {

	private Context mContext;
	private String[] mTypeList;

	public DropdownAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Stores the array only, without calling notifyDataSetChanged. A null array brings the count
	 * back to zero.
	 */
	public void setDropdownList(String[] TypeList) {
		this.mTypeList = TypeList;
	}

	@Override
	public int getCount() {
		return mTypeList == null ? 0 : mTypeList.length;
	}

	@Override
	public Object getItem(int position) {
		// With no array, the position itself is returned instead of a string.
		return mTypeList == null ? position : mTypeList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder is created only when a row is inflated and is read back from the tag in both
		// cases.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drop_down_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.text_type);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The text comes straight from the array at this position.
		holder.mType.setText(mTypeList[position]);
		
		return convertView;
	}

	private static class ViewHolder {

		public TextView mType;
	}

}
