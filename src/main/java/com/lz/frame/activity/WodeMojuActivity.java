/*
 * Shows the signed-in user's moulds as a paged list. initData loads the first stored User, binds
 * an empty list to MojuAdapter and fetches page 1. Each pull-up raises mPageIndex and fetches the
 * next page, which getMouldsList's handler parses from result.rows and merges into mMouldsList.
 * The adapter and the handler share mMouldsList. Tapping a row opens MojuDetailActivity with that
 * mould's id. initView must run before initData, which uses mListView.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.MojuAdapter;
import com.lz.frame.model.Moulds;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/** 我的模具 */
public class WodeMojuActivity extends BaseActivity implements View.OnClickListener{
	
	
	/**
	 * Starts at 1. Page 1 replaces the list and later pages append to it.
	 */
	private int mPageIndex = 1;
	
	/**
	 * Passed to the query as the type filter. Nothing in this class assigns it, so it stays null.
	 */
	private String mMouldsType;
	
	private User mUser;
	
	private ListView mListView;
	
	private List<Moulds> mMouldsList;
	
	private MojuAdapter mAdapter;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_moju);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request. If that page comes back empty, the success handler
				// steps it back, so the next pull asks for the same page again.
				++ mPageIndex;
				getMouldsList();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WodeMojuActivity.this, MojuDetailActivity.class);
				// Row positions run one ahead of mMouldsList, so tapping position 3 opens the
				// mould at index 2.
				intent.putExtra("id", mMouldsList.get(position - 1).getMouldId());
				startActivity(intent);
			}
			
		});
        
        findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The first locally stored User. getMouldsList reads its user id, so a stored user must
		// exist before this screen loads.
		mUser = DataSupport.findFirst(User.class);
        
        mMouldsList = new ArrayList<Moulds>();
        mAdapter = new MojuAdapter(this, mMouldsList);
        mListView.setAdapter(mAdapter);
        
        showLoading();
        getMouldsList();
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
	/** 获取模具列表  */
	private void getMouldsList() {
		// Only the page in mPageIndex and the user's id come from state. The other arguments are
		// fixed.
		HttpUtil.queryMoulds(mMouldsType, 0, 0, -1, -1, mUser.getUserId(), mPageIndex, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<Moulds> moulds = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(), new TypeToken<List<Moulds>>(){}.getType());
					
					// Example: at page 3 with no rows, mPageIndex returns to 2 and the current
					// rows stay. At page 1 the list is emptied and a toast says there is no data.
					if (moulds != null && moulds.size() != 0) {
						if (mPageIndex == 1) {
							mMouldsList.clear();
						}
						mMouldsList.addAll(moulds);
						mAdapter.notifyDataSetChanged();
					} else {
						if (mPageIndex == 1) {
							mMouldsList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(WodeMojuActivity.this, "没有数据");
						} else {
							-- mPageIndex;
						}
					}
				} catch (JSONException e) {
					// A malformed response ends up here. The list stays as it was, and hideLoading
					// still runs.
					e.printStackTrace();
				}
				hideLoading();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				responseError(response);
			}
			
			@Override
			public void onRequestError() {
				showErrorIfNeed(mPageIndex);
			}
		});
	}

}
