/*
 * Runs a paged keyword search, lists the hits and opens a detail screen chosen by each hit's data
 * type. Clicking the search button resets to page 1 and fixes the keyword; pulling up fetches the
 * next page with that same keyword. mPageIndex is raised before each pull-up request. It is
 * lowered again when a later page comes back empty or fails.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.SearchAdapter;
import com.lz.frame.model.Search;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditSearch;
	private TextView mCancel;

	private ListView mListView;

	/**
	 * Pages start at 1. Results for page 1 replace the list, and results for later pages are
	 * appended.
	 */
	private int mPageIndex = 1;
	/**
	 * Set only when the search button is clicked, so paging keeps using the searched keyword even
	 * if the box has been edited since.
	 */
	private String mKeyword;
	private List<Search> mSearchList;
	private SearchAdapter mAdapter;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mCancel = (TextView) findViewById(R.id.cancel);
		mEditSearch = (EditText) findViewById(R.id.edit_search);
		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The same button acts as cancel when the box is empty and as search otherwise.
				// onClick makes the same empty check, so the label always matches the action.
				String text = mEditSearch.getText().toString();
				if (TextUtils.isEmpty(text)) {
					mCancel.setText("取消");
				} else {
					mCancel.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex++;
				getSearchList();
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The code treats position as one past the list index, so entry position - 1 is
				// the tapped hit. Any data type other than the three named strings opens
				// ZhiweiDetailActivity.
				Search search = mSearchList.get(position - 1);
				if ("SUPPLY_DEMAND".equals(search.getDataType())) {
					intent.setClass(SearchActivity.this, SupplyDemandDetailActivity.class);
				} else if ("INFO".equals(search.getDataType())) {
					intent.setClass(SearchActivity.this, NewsDetailActivity.class);
				} else if ("RESUME".equals(search.getDataType())) {
					intent.setClass(SearchActivity.this, JianliDetailActivity.class);
				} else {
					intent.setClass(SearchActivity.this, ZhiweiDetailActivity.class);
				}
				intent.putExtra("id", search.getInfoId());
				startActivity(intent);
			}
		});
		mCancel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mSearchList = new ArrayList<Search>();
		mAdapter = new SearchAdapter(this, mSearchList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			String text = mEditSearch.getText().toString();
			if (TextUtils.isEmpty(text)) {
				finish();
			} else {
				mPageIndex = 1;
				// 存下当前搜索的关键字，翻页用的
				mKeyword = mEditSearch.getText().toString();
				Utils.hideKeyboard(this, mEditSearch);
				showLoading();
				getSearchList();
			}
			break;
		default:
			break;
		}
	}

	private void getSearchList() {
		HttpUtil.querySearch(mKeyword, mPageIndex, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject rsp) {
				try {
					Gson gson = new Gson();
					List<Search> searchs = gson.fromJson(rsp.getJSONObject("result").getJSONArray("rows").toString(), new TypeToken<List<Search>>() {
					}.getType());
					// Example: if page 3 returns no rows, mPageIndex drops back to 2, so the next
					// pull-up asks for page 3 again. An empty page 1 instead clears the old
					// results, so hits from a previous keyword are not left on screen.
					if (searchs == null || searchs.size() == 0) {
						if (mPageIndex == 1) {
							mSearchList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(SearchActivity.this, "没有相关的内容");
						} else {
							mPageIndex--;
						}
					} else {
						if (mPageIndex == 1) {
							mSearchList.clear();
						}
						mSearchList.addAll(searchs);
						mAdapter.setKeyword(mKeyword);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject rsp) {
				responseError(rsp);
				// Both error paths undo the increment only for pages above 1, so the failed page
				// is requested again and the index never drops below 1.
				if (mPageIndex > 1) mPageIndex--;
			}

			@Override
			public void onRequestError() {
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
}
