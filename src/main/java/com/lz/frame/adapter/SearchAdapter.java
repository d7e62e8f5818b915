/*
 * Shows a list of Search entries by name and colours the keyword inside each name with the theme
 * colour. The keyword is set through setKeyword and read on every getView call, so a new keyword
 * affects only rows bound after it is set. Rows reuse a ViewHolder kept in the view's tag.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.model.Search;
import com.lz.frame.moqie.R;

import java.util.List;

public class SearchAdapter extends SuperAdapter {

	private Context mContext;
	private List<Search> mSearchList;
	/**
	 * A null or empty value turns highlighting off.
	 */
	private String mKeyword;
	
	public SearchAdapter(Context mContext, List<Search> searchList) {
		this.mContext = mContext;
		this.mSearchList = searchList;
	}

	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
	}
	
	@Override
	public int getCount() {
		return mSearchList == null ? 0 : mSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchList == null ? position : mSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTextSearch = (TextView) convertView.findViewById(R.id.text_search);
			convertView.setTag(holder);
		}
		
		Search search = mSearchList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String name = search.getName();
		// Only the first match is coloured, and matching is case-sensitive because it uses
		// String.contains and indexOf. For the name "ABCB" and the keyword "B", startIndex is 1
		// and the span covers index 1 up to, but not including, 2.
		if (!TextUtils.isEmpty(mKeyword) && name.contains(mKeyword)) {
			int startIndex = name.indexOf(mKeyword);
			SpannableString spannableString = new SpannableString(name);
			spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_theme)), startIndex, startIndex + mKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mTextSearch.setText(spannableString);
		}else {
			// Without a match the plain name is set, which also replaces any span left on a
			// recycled row.
			holder.mTextSearch.setText(name);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		
		public TextView mTextSearch;	// 名称
		
	}
	
}
