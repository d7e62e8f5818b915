/*
 * Shows the user's friends page by page, with a local search by nickname and links to a detail
 * screen and an add-friend screen. Each onResume resets to page 1 and calls getUserList, and each
 * pull-up asks for the next page. Every loaded page goes into both mUserList, which backs the
 * adapter, and mAllUsers, which searchUser filters, so a search covers only the pages loaded so
 * far. mPageIndex is shared by paging, search and the response handlers, which roll it back when a
 * later page fails or comes back empty.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.LianxirenAdapter;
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
 * @ClassName: LianxirenActivity
 * @Description: 联系人
 * 
 */
public class LianxirenActivity extends BaseActivity implements View.OnClickListener {
	private EditText mSearchText;

	private ListView mListView;
	private LianxirenAdapter mAdapter;
	/**
	 * Backs the adapter and holds either every loaded friend or the current search matches.
	 */
	private List<User> mUserList;
	// 已加载的全部联系人，搜索在其中查找
	private List<User> mAllUsers = new ArrayList<User>();

	/**
	 * The page last requested. It starts at 1 and is reset to 1 on each onResume and on a search
	 * with an empty keyword.
	 */
	private int mPageIndex = 1;
	private String mKeyword;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_lianxiren);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index moves forward before the request. If that page brings nothing, the
				// response handlers move it back, so the next pull asks for the same page again.
				mPageIndex++;
				getUserList();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LianxirenActivity.this, UserDetailActivity.class);
				intent.putExtra("friend", true);
				// position - 1 maps onto mUserList, which after a search holds only the matches,
				// so the detail screen opens the tapped match.
				intent.putExtra("user", mUserList.get(position - 1));
				startActivity(intent);
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.add_friend).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUserList = new ArrayList<User>();
		mAdapter = new LianxirenAdapter(this, mUserList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that returning from the add-friend or detail screen
		// refetches the list from page 1.
		mPageIndex = 1;
		showLoading();
		getUserList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.search:
			// With no friends loaded, searching only shows a toast. An empty keyword reloads page 1
			// from the server, and any other keyword filters the loaded users locally.
			if (mAllUsers.isEmpty()) {
				Utils.showShortToast(this, "无此联系人");
			} else {
				mKeyword = mSearchText.getText().toString();
				if (TextUtils.isEmpty(mKeyword)) {
					mPageIndex = 1;
					showLoading();
					getUserList();
				} else {
					searchUser();
				}
			}
			break;

		case R.id.add_friend:
			startActivity(new Intent(this, TianjiaPengyouActivity.class));
			break;
		}
	}

	/**
	 * Keeps users whose nickname contains the keyword (case-sensitive) and drops those with a null
	 * nickname. It looks through every loaded friend and shows the matches in mUserList.
	 */
	private void searchUser() {
		ArrayList<User> users = new ArrayList<>();
		for (User user : mAllUsers) {
			if (user.getUnick() != null && user.getUnick().contains(mKeyword)) {
				users.add(user);
			}
		}

		mUserList.clear();
		mUserList.addAll(users);
		mAdapter.notifyDataSetChanged();
	}

	private void getUserList() {
		HttpUtil.queryMyFriend(mPageIndex, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<User> list = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(),
							new TypeToken<List<User>>() {
							}.getType());
					if (list == null || list.size() == 0) {
						if (mPageIndex == 1) {
							mUserList.clear();
							mAllUsers.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(LianxirenActivity.this, "没有数据");
						} else {
							// Example: a pull-up moves the index from 2 to 3. Page 3 comes back
							// empty, so the index drops back to 2 and the shown list is kept.
							mPageIndex--;
						}
					} else {
						// Page 1 replaces both lists and later pages append, so mAllUsers holds
						// every page loaded since the last reset.
						if (mPageIndex == 1) {
							mUserList.clear();
							mAllUsers.clear();
						}
						mUserList.addAll(list);
						mAllUsers.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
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
				// showErrorIfNeed receives the page index before the rollback below.
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
}
