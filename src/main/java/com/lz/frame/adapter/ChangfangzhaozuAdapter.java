/*
 * Fills list rows for a list of Hire entries, using a view holder so recycled rows skip the
 * findViewById lookups. Each row shows the title and the price followed by the yuan character, and
 * loads the entry's image through Utils.showOnePicture. That call uses the image loader and
 * options inherited from SuperAdapter. A third line joins house type, city and area, skipping any
 * part that is empty.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.Hire;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

public class ChangfangzhaozuAdapter extends SuperAdapter {

	private Context mContext;
	private List<Hire> mHireList;

	public ChangfangzhaozuAdapter(Context context, List<Hire> hireList) {
		this.mContext = context;
		this.mHireList = hireList;
	}

	@Override
	public int getCount() {
		return mHireList == null ? 0 : mHireList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position itself is returned as the item, boxed as an Integer.
		return mHireList == null ? position : mHireList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The holder is built only when a row is first inflated and is kept as the view's tag.
		// Recycled rows read it back in the else branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chuzu_zixun_item, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mAddress = (TextView) convertView.findViewById(R.id.address);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Hire hire = mHireList.get(position);
		holder.mTitle.setText(hire.getTitle());
		holder.mPrice.setText(hire.getPrice() + "元");
		Utils.showOnePicture(hire.getImgUrl(), holder.mIcon, mImageLoader,
				mOptions);
		// Empty or null parts are skipped, and the house type and city each get three trailing
		// spaces. For example, type "A", empty city and area "B" give "A   B". Type "A" alone
		// gives "A   " with the spaces still there.
		String address = "";
		String houseType = hire.getHouseType();
		String cityName = hire.getCityName();
		String areaName = hire.getAreaName();
		if(!TextUtils.isEmpty(houseType))
			address += houseType + "   ";
		if(!TextUtils.isEmpty(cityName))
			address += cityName + "   ";
		if(!TextUtils.isEmpty(areaName))
			address += areaName;
		holder.mAddress.setText(address);

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row needs no new lookups.
	 */
	private static class ViewHolder {

		public TextView mTitle;
		public TextView mPrice;
		public TextView mAddress;
		public ImageView mIcon;
	}

}
