/*
 * Lists forum posts for one fixed category in pages, with keyword search and a choice between the
 * default order and sorting by visit count. getPosts() is the only loader: every trigger first
 * sets mPageIndex, mKeyword or mSort and then calls it. Its callback either replaces the list
 * (page 1) or appends to it (later pages). Tapping a post records or refreshes a History row
 * before opening the post's detail screen. onResume() reloads from page 1, so the list is
 * refetched each time this screen comes back to the front.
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
import com.lz.frame.adapter.LuntanZhuanquAdapter;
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

public class LuntanZhuanquActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private ImageView mQuanbu;
    private ImageView mJinghua;

    private List<Posts> mPostsList;
    private LuntanZhuanquAdapter mAdapter;

    private EditText mSearchText;

    /**
     * 1-based page of the latest request. It is raised before a pull-up load and lowered again
     * when that page comes back empty or fails.
     */
    private int mPageIndex = 1;
    /**
     * Starts as the "keyword" extra, which may be null; the search button overwrites it with the
     * typed text.
     */
    private String mKeyword;
    /**
     * Empty string for the default order, "visitTimes" after the second tab is chosen; it is
     * passed to queryPosts unchanged.
     */
    private String mSort = "";

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_luntan_zhuanqu);
    }

    @Override
    protected void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);

        mQuanbu = (ImageView) findViewById(R.id.quanbu);
        mJinghua = (ImageView) findViewById(R.id.jinghua);
        mSearchText = (EditText) findViewById(R.id.edit_search);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Left empty, so only pull-up (the next page) starts a load from the list gesture.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex++;
                getPosts();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the data index, so position 1 maps to
                // mPostsList.get(0).
                Posts posts = mPostsList.get(position - 1);

                // Looks up History rows with type 9 for this post's forum id; only the first match
                // is used below.
                List<History> list = DataSupport
                        .where("type = ? and historyId = ?", "9", String.valueOf(posts.getForumId()))
                        .find(History.class);
                // A new row stores the title, the fixed type values and a timestamp. An existing
                // row only has its time refreshed, which keeps one row per post instead of adding
                // duplicates.
                if (list == null || list.isEmpty()) {
                    // 没有历史记录
                    History his = new History();
                    his.setHistoryId(posts.getForumId());
                    his.setType(9);
                    his.setTypeName("论坛专区");
                    his.setLuntanType("30");
                    his.setTitle(posts.getTitle());
                    his.setTime(new Date().getTime());
                    his.save();
                }
                else {
                    // 有历史记录
                    History his = list.get(0);
                    his.setTime(new Date().getTime());
                    his.save();
                }
                
                Intent intent = new Intent(LuntanZhuanquActivity.this, TieziDetailActivity.class);
                intent.putExtra("id", posts.getForumId());
                intent.putExtra("type", "30");
                startActivity(intent);
            }
        });

        mQuanbu.setOnClickListener(this);
        mJinghua.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.woyao_fatie).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Relies on mListView from initView(), so it must run after it. No posts are loaded here;
        // the first load happens in onResume().
        mKeyword = getIntent().getStringExtra("keyword");

        mPostsList = new ArrayList<Posts>();
        mAdapter = new LuntanZhuanquAdapter(this, mPostsList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset to page 1, so returning from a detail or new-post screen reloads the first page
        // instead of appending to the old list.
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
            mKeyword = mSearchText.getText().toString();
            if (TextUtils.isEmpty(mKeyword)) {
                Utils.showShortToast(this, "请输入关键字");
                return;
            }
            // A new search restarts at page 1, so the callback clears the old results rather than
            // appending to them.
            mPageIndex = 1;
            showLoading();
            getPosts();
            break;
        case R.id.quanbu:
            // Each tab swaps both images so exactly one looks selected, then reloads from page 1
            // with the new sort.
            mSort = "";
            mQuanbu.setImageResource(R.drawable.btn_qbgt_checked);
            mJinghua.setImageResource(R.drawable.btn_jhgt_default);
            mPageIndex = 1;
            showLoading();
            getPosts();
            break;
        case R.id.jinghua:
            mSort = "visitTimes";
            mQuanbu.setImageResource(R.drawable.btn_qbgt_default);
            mJinghua.setImageResource(R.drawable.btn_jhgt_press);
            mPageIndex = 1;
            showLoading();
            getPosts();
            break;
        case R.id.woyao_fatie:
            Intent intent = new Intent(LuntanZhuanquActivity.this, FabuTieziActivity.class);
            intent.putExtra("type", "30");
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Sends the current keyword, sort and page together. Calls made with page 1 replace the list;
     * higher pages only add to it.
     */
    private void getPosts() {
        HttpUtil.queryPosts(mKeyword, "30", -1, mSort, false, -1, mPageIndex, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    JSONObject result = response.getJSONObject("result");
                    List<Posts> list = gson.fromJson(result.getJSONArray("rows").toString(),
                            new TypeToken<List<Posts>>() {
                            }.getType());
                    // An empty page 1 clears the list and shows a toast. An empty later page
                    // undoes the increment: a pull-up from 3 to 4 that returns nothing sets the
                    // index back to 3, so the next pull-up asks for page 4 again.
                    if (list == null || list.size() == 0) {
                        if (mPageIndex == 1) {
                            mPostsList.clear();
                            mAdapter.notifyDataSetChanged();
                            Utils.showShortToast(LuntanZhuanquActivity.this, "没有数据");
                        }
                        else {
                            mPageIndex--;
                        }
                    }
                    else {
                        // Page 1 replaces the list and later pages append, so the adapter always
                        // shows pages 1 through mPageIndex in order.
                        if (mPageIndex == 1) {
                            mPostsList.clear();
                        }
                        mPostsList.addAll(list);
                        
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the loading view is still hidden on the next
                    // line.
                    e.printStackTrace();
                }
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
                // Failed requests also undo the page increment, but the index never drops below 1.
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
