/*
 * Fills rows with each User's nickname, company name, avatar and a company-type label. The avatar
 * is loaded through the inherited mImageLoader, using the URL that HttpUtil.getImageUrl builds
 * from the user's photo path. Rows are recycled, and their views are found through a ViewHolder
 * kept in the tag. Each bind sets all four views, so a reused row shows nothing from the user it
 * showed before.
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

import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import java.util.List;

/**
 * 添加朋友
 * 
 */

public class TianjiaPengyouAdapter extends SuperAdapter {

	private Context mContext;
	private List<User> mUserList;
	
	public TianjiaPengyouAdapter(Context context, List<User> userList) {
		this.mContext = context;
		this.mUserList = userList;
	}

	@Override
	public int getCount() {
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList == null ? position : mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tianjia_pengyou_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mType = (TextView) convertView.findViewById(R.id.type);
			holder.mCompany = (TextView) convertView.findViewById(R.id.company);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
		
		User user = mUserList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mName.setText(user.getUnick());
		// A null or empty company name leaves only the prefix, so the company name from a recycled
		// row is always overwritten.
		holder.mCompany.setText("公司：" + (TextUtils.isEmpty(user.getCompanyName()) ? "" : user.getCompanyName()));
		mImageLoader.displayImage(HttpUtil.getImageUrl(user.getPhotoUrl()), holder.mIcon);
		
		// The type codes are compared as strings, with the literal as the receiver of equals.
		// "10", "20" and "30" select the equipment, processing and material labels. Any other
		// value, null included, falls through to the mould label.
		if ("10".equals(user.getCompanyType())) {
			holder.mType.setText("类型：设备");
		}else if ("20".equals(user.getCompanyType())) {
			holder.mType.setText("类型：加工");
		}else if ("30".equals(user.getCompanyType())) {
			holder.mType.setText("类型：材料");
		}else {
			holder.mType.setText("类型：模具");
		}
		return convertView;
	}

	private static class ViewHolder {
		
		public TextView mName;		// 姓名
		public TextView mCompany;	// 公司
		public TextView mType;		// 类型
		public ImageView mIcon;	    // 头像
		
	}
	
}
