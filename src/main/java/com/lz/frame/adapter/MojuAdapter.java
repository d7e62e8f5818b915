/*
 * Binds mould listings to rows with name, features, company, a yyyy-MM-dd creation date and one
 * picture. Text fields are set directly. Date formatting and picture loading go through the Utils
 * helpers, and the picture uses the inherited image loader and display options. Rows are reused
 * through a ViewHolder in the view's tag.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.Moulds;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

/**
 * 模具适配器
 */
public class MojuAdapter extends SuperAdapter {
	private Context mContext;
	private List<Moulds> mMouldsList;
	
	public MojuAdapter(Context context, List<Moulds> moulds){
		this.mContext = context;
		this.mMouldsList = moulds;
	}
	
	@Override
	public int getCount() {
		return mMouldsList == null ? 0 : mMouldsList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list returns the boxed position; getCount is 0 then.
		return mMouldsList == null ? position : mMouldsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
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

		Moulds moulds = mMouldsList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Every field is rebound on each call, so a recycled row does not keep the previous
		// mould's text.
		holder.mName.setText(moulds.getName());
		holder.mSummary.setText(moulds.getFeatures());
		holder.mCompany.setText(moulds.getCompanyName());
		// The creation time is passed as is to Utils.formatStringDate with a day-only pattern.
		holder.mTime.setText(Utils.formatStringDate(moulds.getCreateTime(), "yyyy-MM-dd"));
		
		// 显示图标
		Utils.showOnePicture(moulds.getImgUrl(), holder.mIcon, mImageLoader, mOptions);

		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mName;
		public TextView mSummary;
		public TextView mCompany;
		public TextView mTime;
		public ImageView mIcon;
	}

}
