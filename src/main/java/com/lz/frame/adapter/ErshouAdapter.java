/*
 * Shows Ershou listings as list rows with a title, the content text, the poster's nickname, a
 * creation date and an image. Row views are cached in a holder kept as the view's tag. The image
 * is loaded through Utils.showOnePicture with the loader and options inherited from SuperAdapter.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.Ershou;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

public class ErshouAdapter extends SuperAdapter {

	private Context mContext;
	private List<Ershou> mErshouList;

	public ErshouAdapter(Context context, List<Ershou> ershouList) {
		this.mContext = context;
		this.mErshouList = ershouList;
	}

	@Override
	public int getCount() {
		return mErshouList == null ? 0 : mErshouList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position itself is returned instead of an Ershou.
		return mErshouList == null ? position : mErshouList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated from moju_item and given its holder. Recycled rows read the holder
		// from the tag below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.moju_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.mCompany = (TextView) convertView.findViewById(R.id.company);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		}
		Ershou ershou = mErshouList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mName.setText(ershou.getTitle());
		holder.mSummary.setText(ershou.getContent());
		// The view named company shows the poster's nickname.
		holder.mCompany.setText(ershou.getUserNick());
		// The creation time is reformatted by Utils into a date with the pattern yyyy-MM-dd.
		holder.mTime.setText(Utils.formatStringDate(ershou.getCreateTime(), "yyyy-MM-dd"));
		Utils.showOnePicture(ershou.getImgUrl(), holder.mIcon, mImageLoader, mOptions);
		return convertView;
	}

	/**
	 * Holds the child views of one listing row.
	 */
	private static class ViewHolder {

		public TextView mName;
		public TextView mSummary;
		public TextView mCompany;
		public TextView mTime;
		public ImageView mIcon;
	}

}
