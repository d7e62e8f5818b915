/*
 * Lists the current user's own Ershou items a page at a time. initData loads the first stored
 * User, binds the adapter to mErshouList, shows loading and requests page 1. Pull-up raises
 * mPageIndex and appends the next page. Tapping a row opens ErshouDetailActivity with that item.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ErshouAdapter;
import com.lz.frame.model.Ershou;
import com.lz.frame.model.User;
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

public class WodeErshouActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private List<Ershou> mErshouList;
	private ErshouAdapter mAdapter;
	/**
	 * Pages are 1-based. Pull-up increments this before requesting, and an empty or failed reply
	 * steps it back.
	 */
	private int mPageIndex = 1;
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_ershou);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-down does nothing; only pull-up loads more rows.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex++;
				getErshouList();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WodeErshouActivity.this, ErshouDetailActivity.class);
				// One is subtracted from the list position to index mErshouList, so position 1
				// maps to the first item.
				intent.putExtra("ershou", mErshouList.get(position - 1));
				startActivity(intent);
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// getErshouList needs this user's id to ask only for their own items.
		mUser = DataSupport.findFirst(User.class);
		mErshouList = new ArrayList<>();
		mAdapter = new ErshouAdapter(this, mErshouList);
		mListView.setAdapter(mAdapter);
		showLoading();
		getErshouList();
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
	
	private void getErshouList() {
		// Apart from the user id and page, every filter is passed as null, -1, 0.0 or -1.0.
		HttpUtil.queryErshou(null, null, -1, -1, 0.0, 0.0, -1.0, -1.0, null, mUser.getUserId(), mPageIndex, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// A reply without result.rows throws, and the catch below leaves the list and
					// page index unchanged.
					List<Ershou> ershous = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(), new TypeToken<List<Ershou>>(){}.getType());
					// An empty page 1 clears the list and shows a toast. An empty later page
					// undoes the pull-up increment: if pages 1 and 2 held rows and page 3 comes
					// back empty, the index returns to 2 and the next pull-up asks for page 3
					// again.
					if(ershous == null || ershous.size() == 0) {
						if(mPageIndex == 1) {
							mErshouList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(WodeErshouActivity.this, "没有数据");
						} else {
							mPageIndex--;
						}
					} else {
						// Page 1 replaces the list; later pages are appended to it.
						if(mPageIndex == 1) {
							mErshouList.clear();
						}
						mErshouList.addAll(ershous);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or threw.
				WodeErshouActivity.this.hideLoading();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				WodeErshouActivity.this.responseError(response);
				// Rolls back the pull-up increment after a failed page, but never below page 1.
				if (mPageIndex > 1) mPageIndex--;
			}
			
			@Override
			public void onRequestError() {
				WodeErshouActivity.this.requestError();
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}

}
