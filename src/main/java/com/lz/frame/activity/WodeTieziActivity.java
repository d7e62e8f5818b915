/*
 * Lists the signed-in user's posts of type "30", one page at a time. initData reads the first
 * stored User, binds mPostsList to LuntanZhuanquAdapter and requests page 1. Each pull-up raises
 * mPageIndex and calls getPosts again. The response handler parses result.rows into Posts and
 * either replaces or extends mPostsList, which the adapter reads directly. An empty later page or
 * any error steps the index back, so a retry requests the same page. Tapping a row opens
 * TieziDetailActivity for that post.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.LuntanZhuanquAdapter;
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

/** 我发的帖子列表 */
public class WodeTieziActivity extends BaseActivity implements View.OnClickListener {

	private List<Posts> mPostsList;

	private LuntanZhuanquAdapter mAdapter;

	private ListView mListView;

	/**
	 * Pages start at 1. Page 1 replaces the list, later pages append, and an empty or failed
	 * later page steps the index back.
	 */
	private int mPageIndex = 1;
	/**
	 * Loaded from local storage in initData. getPosts needs it non-null for the user id.
	 */
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_wode_tiezi);
	}

	@Override
	protected void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pulling down does nothing here. Only pull-up loads more.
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

		// initData attaches the adapter to this view, so initView has to run first.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WodeTieziActivity.this,
						TieziDetailActivity.class);
				// Positions are one ahead of mPostsList, so position 1 is the first post. Its
				// forum id becomes the "id" extra.
				intent.putExtra("id", mPostsList.get(position - 1).getForumId());
				// The same "30" that getPosts passes to queryPosts.
				intent.putExtra("type", "30");
				startActivity(intent);
			}

		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mUser = DataSupport.findFirst(User.class);

		mPostsList = new ArrayList<Posts>();
		mAdapter = new LuntanZhuanquAdapter(this, mPostsList);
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

	/** 获取我的帖子列表 */
	private void getPosts() {
		// Only the user id and mPageIndex vary between calls. The other arguments are fixed.
		HttpUtil.queryPosts("", "30", -1, "", false,  mUser.getUserId(), mPageIndex,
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
								// An empty page 1 clears the old rows and shows a toast. An empty
								// later page at index 4 drops the index to 3 and keeps the rows
								// already shown.
								if (mPageIndex == 1) {
									mPostsList.clear();
									mAdapter.notifyDataSetChanged();
									Utils.showShortToast(WodeTieziActivity.this,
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
						// The guard keeps the index at 1 or more, so a failed page 1 leaves it at
						// 1.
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
