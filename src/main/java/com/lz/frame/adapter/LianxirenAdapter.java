/*
 * Binds a list of User to lianxiren_item rows: the nickname, a company line and a photo loaded
 * through the image loader inherited from SuperAdapter. A row is inflated only when the ListView
 * has none to recycle. Its ViewHolder is stored as the view's tag, so later binds skip the
 * findViewById lookups.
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
 * 联系人
 */
public class LianxirenAdapter extends SuperAdapter {

	private Context mContext;
	private List<User> mUserList;

	public LianxirenAdapter(Context context, List<User> userList) {
		this.mContext = context;
		this.mUserList = userList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row when no list was given.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, the position itself is returned in place of an item.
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
			// Inflated without a parent, so the root's layout params are not applied; the lint
			// suppression covers this.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lianxiren_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mCompany = (TextView) convertView.findViewById(R.id.company);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}

		User user = mUserList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mName.setText(user.getUnick());
		// An empty or null company name still shows the label, with nothing after it.
		holder.mCompany.setText("公司：" + (TextUtils.isEmpty(user.getCompanyName()) ? "" : user.getCompanyName()));
		// The stored photo path goes through HttpUtil.getImageUrl first. resetViewBeforeLoading in
		// mOptions clears a recycled icon before the new photo arrives.
		mImageLoader.displayImage(HttpUtil.getImageUrl(user.getPhotoUrl()), holder.mIcon, mOptions);

		return convertView;
	}

	private static class ViewHolder {

		public TextView mName;		// 姓名
		public TextView mCompany;	// 公司
		public ImageView mIcon;		// 头像

	}

}
