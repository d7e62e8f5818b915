/*
 * Lists the current user's own Hire listings a page at a time. initData must follow initView,
 * because it sets the adapter on mListView. It loads the first stored User and requests page 1
 * behind the loading view. Pull-up advances mPageIndex and appends the next page. Tapping a row
 * opens FangyuanDetailActivity with the chosen Hire.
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

public class WodeFangyuanActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private List<Hire> mHireList;
	private ChangfangzhaozuAdapter mAdapter;
	/**
	 * Pages are 1-based. Pull-up increments this before requesting, and an empty reply or a failed
	 * request steps it back so the same page is tried again.
	 */
	private int mPageIndex = 1;
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_fangyuan);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Left empty, so pull-down never reloads; page 1 is fetched only once, from initData.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPageIndex++;
				getHires();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WodeFangyuanActivity.this,
						FangyuanDetailActivity.class);
				intent.putExtra("hire",
						mHireList.get(position - 1));
				startActivity(intent);
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// getHires reads this user's id as the owner filter; it comes from the first User row in
		// the local LitePal store.
		mUser = DataSupport.findFirst(User.class);
		mHireList = new ArrayList<>();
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
		default:
			break;
		}
	}

	private void getHires() {
		// Only the owner id and page carry values; the other filters are -1, null or 0.0.
		HttpUtil.queryHire(-1, -1, null, null, null, 0.0, 0.0, mUser.getUserId(),
				mPageIndex, new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							// Gson turns result.rows into Hire objects; a missing key throws, and
							// the catch leaves mHireList and mPageIndex untouched.
							List<Hire> hires = gson.fromJson(response
									.getJSONObject("result")
									.getJSONArray("rows").toString(),
									new TypeToken<List<Hire>>() {
									}.getType());
							// On page 1, an empty reply clears the list and shows a toast. On a
							// later page it steps the index back: a pull-up from 4 to 5 that
							// returns no rows resets it to 4, so the next pull-up tries page 5
							// again.
							if (hires == null || hires.size() == 0) {
								if (mPageIndex == 1) {
									mHireList.clear();
									mAdapter.notifyDataSetChanged();
									Utils.showShortToast(
											WodeFangyuanActivity.this, "没有数据");
								} else {
									mPageIndex--;
								}
							} else {
								// Fresh results for page 1 replace the list, and later pages are
								// appended.
								if (mPageIndex == 1) {
									mHireList.clear();
								}
								mHireList.addAll(hires);
								mAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Hides the loading view after the reply is handled, whether parsing
						// succeeded or threw.
						WodeFangyuanActivity.this.hideLoading();
					}

					@Override
					public void onResponseError(JSONObject response) {
						WodeFangyuanActivity.this.responseError(response);
						// Undoes the pull-up increment when the page fails, keeping the index at 1
						// or above.
						if (mPageIndex > 1) mPageIndex--;
					}

					@Override
					public void onRequestError() {
						WodeFangyuanActivity.this.requestError();
						if (mPageIndex > 1) mPageIndex--;
					}
				});
	}

}
