/*
 * Lists the Waifa entries of the signed-in user, one page at a time. initData reads the first
 * stored User, binds mWaifaList to WaifaAdapter and requests page 1. Each pull-up raises
 * mPageIndex and requests the next page through getWaifaList. The handler parses result.rows into
 * Waifa objects, replaces or extends mWaifaList and calls the adapter's doActionTwo after each
 * change. An error or an empty later page steps mPageIndex back. Tapping a row opens
 * WaifaDetailActivity with that Waifa.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.WaifaAdapter;
import com.lz.frame.model.User;
import com.lz.frame.model.Waifa;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/** 我发布的外发信息 */
public class WodeWaifaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pages start at 1. Page 1 replaces the list, later pages append, and an empty or failed later
	 * page steps the index back.
	 */
	private int mPageIndex = 1;

	private List<Waifa> mWaifaList;
	
	private WaifaAdapter mAdapter;

	private ListView mListView;

	/**
	 * Loaded from local storage in initData. getWaifaList needs its user id, so a stored user must
	 * exist.
	 */
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_waifa);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pulling down does nothing. Only pull-up fetches pages.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request and rolled back in the handler if this page
						// comes back empty or fails.
						++mPageIndex;
						getWaifaList();
					}
				});

		// initData sets the adapter on this view, so initView must run before it.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WodeWaifaActivity.this,
						WaifaDetailActivity.class);

				// Passes the whole Waifa rather than an id, which needs Waifa to be
				// Serializable. The position is one ahead of the mWaifaList index.
				intent.putExtra("waifa", mWaifaList.get(position - 1));
				startActivity(intent);
			}

		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUser = DataSupport.findFirst(User.class);

		mWaifaList = new ArrayList<Waifa>();

		// The adapter gets the same list object, so the handler's clear and addAll change what it
		// shows. The third argument is null here.
		mAdapter = new WaifaAdapter(this, mWaifaList, null);
		mListView.setAdapter(mAdapter);

		showLoading();
		getWaifaList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 获取我的外发列表 */
	private void getWaifaList() {
		// The user id and mPageIndex are the only arguments that vary between calls.
		HttpUtil.queryWaifa(mUser.getUserId(),"", null, -1, -1, 0, 0, mPageIndex,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							List<Waifa> waifas = gson.fromJson(response
									.getJSONObject("result").getJSONArray("rows")
									.toString(),
									new TypeToken<List<Waifa>>() {
									}.getType());

							if (waifas != null && waifas.size() != 0) {
								if (mPageIndex == 1) {
									mWaifaList.clear();
								}
								mWaifaList.addAll(waifas);
								// Called after each change to mWaifaList, including the clear of
								// an empty page 1.
								mAdapter.doActionTwo();
							} else {
								if (mPageIndex == 1) {
									mWaifaList.clear();
									mAdapter.doActionTwo();
									Utils.showShortToast(WodeWaifaActivity.this,
											"没有数据");
								} else {
									// Example: at page 3 with no rows, the index goes back to 2
									// and the current rows stay.
									--mPageIndex;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The guard keeps the index at 1 or more, so a failed first load stays
							// at page 1.
							if (mPageIndex > 1) mPageIndex--;
						}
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
