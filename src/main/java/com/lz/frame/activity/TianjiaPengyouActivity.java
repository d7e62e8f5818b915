/*
 * Searches users with paged loading. Pressing search resets to page 1 and replaces the list, while
 * pulling up requests the next page and appends it. mPageIndex is shared by the request and its
 * callbacks: an empty page after the first, or a failed request, steps it back so the next pull-up
 * asks for the same page again. Tapping a row opens UserDetailActivity with the chosen User in the
 * extra "user".
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.TianjiaPengyouAdapter;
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

/**
 * 添加朋友
 */
public class TianjiaPengyouActivity extends BaseActivity implements View.OnClickListener {
	private EditText mSearchText;
	private ListView mListView;
	private TianjiaPengyouAdapter mAdapter;
	private List<User> mUserList;
	/**
	 * 1-based index of the page most recently requested.
	 */
	private int mPageIndex = 1;
	/**
	 * Stays null until search is pressed, so the first load in initData sends that null keyword.
	 */
	private String mKeyword;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_tianjia_pengyou);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取更多数据
				mPageIndex++;
				// The page number is raised before the request and lowered again if the result is
				// empty or the request fails.
				getUserList();
			}
		});
		
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 查看详情
				Intent intent = new Intent(TianjiaPengyouActivity.this, UserDetailActivity.class);
				// The clicked position runs one ahead of the list index here, so row position 1
				// maps to mUserList index 0.
				intent.putExtra("user", mUserList.get(position - 1));
				startActivity(intent);
			}
		});
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUserList = new ArrayList<User>();
		mAdapter = new TianjiaPengyouAdapter(this, mUserList);
		mListView.setAdapter(mAdapter);
		showLoading();
		// 获取用户
		getUserList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.search:
			// 搜索按钮逻辑
			mKeyword = mSearchText.getText().toString();
			// Resetting to 1 makes the success handler clear the old results instead of appending
			// to them.
			mPageIndex = 1;
			Utils.hideKeyboard(this, mSearchText);
			showLoading();
			getUserList();
			break;
			
		default:
			break;
		}
	}
	
	private void getUserList() {
		HttpUtil.queryUser(mKeyword, "", "", "", mPageIndex, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<User> userList = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(), new TypeToken<List<User>>(){}.getType());
					if (userList == null || userList.size() == 0) {
						// Empty on page 1 means the search found nothing, so the list is cleared
						// and a toast is shown. Empty on a later page means the data has run out,
						// so page 3 steps back to 2 and the next pull-up asks for 3 again.
						if (mPageIndex == 1) {
							mUserList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(TianjiaPengyouActivity.this, "没有数据");
						} else {
							mPageIndex--;
						}
						hideLoading();
						return;
					}
					
					// Page 1 replaces the list; later pages are appended to it.
					if (mPageIndex == 1) {
						mUserList.clear();
					}
					
					mUserList.addAll(userList);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				responseError(response);
				// Steps back the page that failed, but never below 1, so a failed first search
				// keeps page 1.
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
