/*
 * Lists paged posts of forum type "10", with a sort toggle between visit count and creation time,
 * an optional keyword search and a button for publishing a new post. Every load goes through
 * getPosts, which sends the current keyword, sort and page to HttpUtil.queryPosts; page 1 replaces
 * the list and later pages are appended. onResume, search and the sort buttons restart at page 1,
 * pulling up moves to the next page, and an empty or failed later page moves the index back.
 * Tapping a post records or refreshes an entry in the local LitePal History table and then opens
 * the post's detail screen.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ShipinZhuanquAdapter;
import com.lz.frame.model.History;
import com.lz.frame.model.Posts;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ShipinZhuanquActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mSearchText;
    private ShipinZhuanquAdapter mAdapter;
    private ListView mListView;
    private ImageView mRemen, mZuixin;
    /**
     * Stays null until the first search and is sent with every later load, including sort changes
     * and pull-up, so a search stays in effect until it is replaced.
     */
    private String mKeyword;
    private List<Posts> mPostsList;
    /**
     * 1-based page number of the most recent request; getPosts depends on it to choose between
     * replacing and appending.
     */
    private int mPageIndex = 1;
    /**
     * Server sort key; loading starts with the visit-count sort.
     */
    private String mSort = "visitTimes";
    
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_shipin_zhuanqu);
    }
    
    @Override
    protected void initView() {
        // These fields are declared in the base class and assigned here, before showLoading or
        // showErrorIfNeed is first called.
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mRemen = (ImageView) findViewById(R.id.remen);
        mZuixin = (ImageView) findViewById(R.id.zuixin);
        mSearchText = (EditText) findViewById(R.id.edit_search);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The page number is raised before the request; getPosts lowers it again on an
            	// empty page or an error, so page 2 becomes 3 and then returns to 2 if page 3 is
            	// empty.
            	mPageIndex++;
            	getPosts();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions are offset by one: a tap at pos 1 reads mPostsList[0], so row 0 of the
				// refreshable list is not a post.
				Posts posts = mPostsList.get(pos - 1);
				// History is keyed by type 7 and the forum id: a new row is saved on the first
				// visit, and later visits only update the time of the first match, so repeat
				// visits add no duplicates.
				List<History> histories = DataSupport.where("type = ? and historyId = ?", 
						"7", String.valueOf(posts.getForumId())).find(History.class);
				if (histories == null || histories.isEmpty()) {
					History history = new History();
					history.setHistoryId(posts.getForumId());
					history.setType(7);
					history.setTypeName("视频专区");
					history.setLuntanType("10");
					history.setTitle(posts.getTitle());
					history.setTime(new Date().getTime());
					history.save();
				} else {
					History history = histories.get(0);
					history.setTime(new Date().getTime());
					history.save();
				}
				Intent intent = new Intent(ShipinZhuanquActivity.this, TieziDetailActivity.class);
				intent.putExtra("id", posts.getForumId());
				intent.putExtra("type", "10");
				startActivity(intent);
			}
		});
        mRemen.setOnClickListener(this);
        mZuixin.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.shangchuan_shipin).setOnClickListener(this);
    }
    
    @Override
    protected void initData() {
        // The adapter holds this same list instance, so getPosts changes it in place and calls
        // notifyDataSetChanged instead of replacing it.
        mPostsList = new ArrayList<Posts>();
        mAdapter = new ShipinZhuanquAdapter(ShipinZhuanquActivity.this, mPostsList);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from page 1 on every resume, including the first start after
        // initData has created the list and the return from the detail or publish screens.
        mPageIndex = 1;
        showLoading();
        getPosts();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // The field is assigned before the emptiness check, so an empty search shows a
                // toast without reloading, yet later loads are sent with the empty keyword.
                mKeyword = mSearchText.getText().toString();
                if (TextUtils.isEmpty(mKeyword)) {
                    Utils.showShortToast(this, "请输入关键字");
                } else {
                    mPageIndex = 1;
                    showLoading();
                    getPosts();
                }
                break;
            case R.id.zuixin:
                // Changing the sort swaps both button images and reloads from page 1, keeping the
                // current keyword.
                mSort = "createTime";
                mRemen.setImageResource(R.drawable.btn_rmsp_default);
                mZuixin.setImageResource(R.drawable.btn_zxsp_checked);
                mPageIndex = 1;
                showLoading();
                getPosts();
                break;
            case R.id.remen:
                mSort = "visitTimes";
                mRemen.setImageResource(R.drawable.btn_rmsp_checked);
                mZuixin.setImageResource(R.drawable.btn_zxsp_default);
                mPageIndex = 1;
                showLoading();
                getPosts();
                break;
            case R.id.shangchuan_shipin:
            	Intent intent = new Intent(ShipinZhuanquActivity.this, FabuTieziActivity.class);
				// Type "10" matches the forum type used for listing and details; the new post
				// shows up on return because onResume reloads.
				intent.putExtra("type", "10");
				startActivity(intent);
                break;
        }
    }
    
    private void getPosts() {
        HttpUtil.queryPosts(mKeyword, "10", -1, mSort, false, -1, mPageIndex,
                new ResponseHandler() {
                    
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        try {
                            Gson gson = new Gson();
                            // Expects {"result": {"rows": [...]}}, with the rows turned into Posts
                            // by Gson.
                            JSONObject dataObject = jsonObject.getJSONObject("result");
                            List<Posts> list = gson.fromJson(dataObject.getJSONArray("rows").toString(),
                                    new TypeToken<List<Posts>>() {
                                    }.getType());
                            if (list != null && list.size() != 0) {
                                // On a non-empty page, page 1 replaces the current items and any
                                // later page is appended to them.
                                if (mPageIndex == 1) {
                                    mPostsList.clear();
                                }
                                mPostsList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page clears the list and shows a toast; an empty
                                // later page undoes the increment so that the next pull-up asks
                                // for the same page again.
                                if (mPageIndex == 1) {
                                    mPostsList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    Utils.showShortToast(ShipinZhuanquActivity.this, "没有数据");
                                } else {
                                    mPageIndex--;
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure leaves the list and the page number as they were;
                            // the loading indicator is still hidden afterwards.
                            e.printStackTrace();
                        }
                        hideLoading();
                    }
                    
                    @Override
                    public void onResponseError(JSONObject jsonObject) {
                        responseError(jsonObject);
                        // Both error paths move the page back only when it is above 1, so page 1
                        // never drops to 0.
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
