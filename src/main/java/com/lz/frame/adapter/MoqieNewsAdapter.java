/*
 * Binds a list of News to moqie_news_item rows: the title, the content as a summary, the creation
 * date and a single picture taken from the item's images. A view is inflated only when none is
 * recycled. Its ViewHolder travels as the view's tag, so rebinding a reused row costs no lookups.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.News;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

import java.util.List;

/**
 * 模切资讯适配器
 */
public class MoqieNewsAdapter extends SuperAdapter {
	private Context mContext;
	private List<News> mNewsList;

	public MoqieNewsAdapter(Context context, List<News> news) {
		this.mContext = context;
		this.mNewsList = news;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView never touches a null list.
		return mNewsList == null ? 0 : mNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		// When there is no list, the position stands in for the item.
		return mNewsList == null ? position : mNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, as the suppressed lint warning says, so the root's layout
			// params are not used.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.moqie_news_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}

		News news = mNewsList.get(position);
		// Every inflated row has its tag set above, so this cast always finds a holder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mTitle.setText(news.getTitle());
		holder.mSummary.setText(news.getContent());
		// Only the date part is shown, e.g. a time of 14:30 on some day shows as that day's
		// yyyy-MM-dd.
		holder.mTime.setText(Utils.formatStringDate(news.getCreateTime(), "yyyy-MM-dd"));

		// 显示第一张图片
		Utils.showOnePicture(news.getImages(), holder.mIcon, mImageLoader, mOptions);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public TextView mSummary;
		public TextView mTime;
	}

}
