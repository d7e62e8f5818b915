/*
 * Lists rental listings matching filters from the launching Intent, loading further pages on
 * pull-up. initData reads the filters, binds an adapter over mHireList and fetches page 1; each
 * pull-up raises mPageIndex and fetches again. Page 1 results replace the list and later pages are
 * appended. Tapping a row opens FangyuanDetailActivity with that listing, and pull-down does
 * nothing.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ChangfangzhaozuAdapter;
import com.lz.frame.model.Hire;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HireListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Pages are counted from 1, and page 1 is the only one that clears the list.
	 */
	private int mPageIndex = 1;
	private ListView mListView;
	private ChangfangzhaozuAdapter mAdapter;
	private List<Hire> mHireList;

	/**
	 * Filters default to -1, null or 0 when the Intent lacks them and are passed to the query
	 * unchanged.
	 */
	private int city = -1;
	private int area = -1;
	private String keyword;
	private String workshopType;
	private String letType;
	private double lat;
	private double lon;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_hire_list);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page index is advanced before fetching. getHires rolls it back if that page
				// comes back empty or fails.
				mPageIndex++;
				getHires();
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HireListActivity.this, FangyuanDetailActivity.class);
				// The position is offset by one to match the header row the pull-to-refresh
				// ListView places before the data, so the first Hire sits at position 1.
				intent.putExtra("hire", mHireList.get(position - 1));
				startActivity(intent);
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		city = intent.getIntExtra("city", -1);
		area = intent.getIntExtra("area", -1);
		keyword = intent.getStringExtra("keyword");
		workshopType = intent.getStringExtra("workshopType");
		letType = intent.getStringExtra("letType");
		lat = intent.getDoubleExtra("lat", 0);
		lon = intent.getDoubleExtra("lon", 0);

		mHireList = new ArrayList<Hire>();
		mAdapter = new ChangfangzhaozuAdapter(this, mHireList);
		mListView.setAdapter(mAdapter);

		showLoading();
		getHires();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getHires() {
		// The -1 fills a query parameter this screen does not collect.
		HttpUtil.queryHire(city, area, keyword, workshopType, letType, lat, lon, -1, mPageIndex,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							List<Hire> hires = gson.fromJson(response.getJSONObject("result").getJSONArray("rows")
									.toString(), new TypeToken<List<Hire>>() {
							}.getType());
							if (hires == null || hires.size() == 0) {
								// An empty first page clears the list and says so. An empty later
								// page steps the index back, so after page 3 comes back empty the
								// index returns to 2 and the next pull asks for page 3 again.
								if (mPageIndex == 1) {
									mHireList.clear();
									mAdapter.notifyDataSetChanged();
									Utils.showShortToast(HireListActivity.this, "没有数据");
								} else {
									mPageIndex--;
								}
							} else {
								if (mPageIndex == 1) {
									mHireList.clear();
								}
								mHireList.addAll(hires);
								mAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure rolls back the same way, but never below page 1.
							if (mPageIndex > 1) mPageIndex--;
						}
						// Only the success path hides the loading view here; the error paths rely
						// on responseError and requestError.
						hideLoading();
					}

					@Override
					public void onResponseError(JSONObject response) {
						responseError(response);
						if (mPageIndex > 1) mPageIndex--;
					}

					@Override
					public void onRequestError() {
						requestError();
						if (mPageIndex > 1) mPageIndex--;
					}
				});

	}

}
