/*
 * Lists the signed-in user's posts of type "20", page by page, through MoqieWenbaAdapter. initData
 * reads the first stored User, binds mPostsList and requests page 1. Each pull-up raises
 * mPageIndex and calls getPosts again. The handler parses result.rows into Posts and either
 * replaces mPostsList (page 1) or extends it. The adapter reads that list directly. Any error or
 * an empty later page steps the index back, so the next pull retries that page. Tapping a row
 * opens TieziDetailActivity for that post.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.MoqieWenbaAdapter;
import com.lz.frame.model.Posts;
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

/** 我的问题列表 */
public class WodeWentiActivity extends BaseActivity implements View.OnClickListener {

	private List<Posts> mPostsList;

	private MoqieWenbaAdapter mAdapter;

	private ListView mListView;

	/**
	 * The first stored User, read in initData. getPosts uses its id, so a user must be stored.
	 */
	private User mUser;
	
	/**
	 * Pages start at 1. Page 1 replaces the list, later pages append, and an empty or failed
	 * later page steps the index back.
	 */
	private int mPageIndex = 1;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_wenti);
	}

	@Override
	protected void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pull-down is a no-op. Only pull-up loads pages.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request and rolled back if this page comes back
						// empty or fails.
						++mPageIndex;
						getPosts();
					}
				});

		// The adapter is set on this view in initData, so initView must run first.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WodeWentiActivity.this,
						TieziDetailActivity.class);
				// Position runs one ahead of mPostsList, so position 2 opens the post at index 1.
				intent.putExtra("id", mPostsList.get(position - 1).getForumId());
				// Matches the "20" that getPosts sends to queryPosts.
				intent.putExtra("type", "20");
				startActivity(intent);
			}

		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mUser = DataSupport.findFirst(User.class);

		mPostsList = new ArrayList<Posts>();
		mAdapter = new MoqieWenbaAdapter(this, mPostsList);
		mListView.setAdapter(mAdapter);

		showLoading();
		getPosts();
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

	/** 获取我的问题列表 */
	private void getPosts() {
		// Only the user id and mPageIndex change between calls. The other arguments are fixed.
		HttpUtil.queryPosts("", "20", -1, "", false,  mUser.getUserId(), mPageIndex,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							List<Posts> posts = gson.fromJson(response
									.getJSONObject("result").getJSONArray("rows")
									.toString(),
									new TypeToken<List<Posts>>() {
									}.getType());

							if (posts != null && posts.size() != 0) {
								if (mPageIndex == 1) {
									mPostsList.clear();
								}
								mPostsList.addAll(posts);
								mAdapter.notifyDataSetChanged();
							} else {
								// An empty page 1 empties the list and shows a toast. An empty
								// later page, say 5, moves the index back to 4 and keeps the rows.
								if (mPageIndex == 1) {
									mPostsList.clear();
									mAdapter.notifyDataSetChanged();
									Utils.showShortToast(WodeWentiActivity.this,
											"没有数据");
								} else {
									--mPageIndex;
								}
							}
						} catch (Exception e) {
							// Any exception, including one from Gson, is logged and steps a later
							// page back. hideLoading still runs.
							e.printStackTrace();
							if (mPageIndex > 1) mPageIndex--;
						}
						hideLoading();
					}

					@Override
					public void onResponseError(JSONObject response) {
						responseError(response);
						// Stays at 1 or above, so a failed first page is never stepped below 1.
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
