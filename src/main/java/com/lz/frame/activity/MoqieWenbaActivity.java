/*
 * Shows a paged list of posts of forum type "20" fetched from the server, with keyword search, two
 * sort orders and a button that opens the new-post screen. onResume, the search button and both
 * sort buttons reset mPageIndex to 1, show the loading view and call getPosts, while a pull-up
 * advances the page and appends. getPosts parses result.rows into Posts with Gson and writes into
 * mPostsList, the same list the adapter displays. Tapping a row records the post in the local
 * History table under type 8 and then opens TieziDetailActivity for it.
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
import com.lz.frame.adapter.MoqieWenbaAdapter;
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

public class MoqieWenbaActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSearchText;
    /**
     * Page number sent with each query, starting at 1; every fresh load resets it to 1, and
     * getPosts lowers it again when a later page is empty or fails.
     */
    private int mPageIndex = 1;
    private List<Posts> mPostsList;
    private MoqieWenbaAdapter mAdapter;
    private ListView mListView;
    /**
     * Null until the search button is first pressed; after that it is sent with every sort change
     * and pull-up as well.
     */
    private String mKeyword;
    /**
     * Starting sort order, the one mZuixin selects; mRemen switches it to "visitTimes".
     */
    private String mSort = "createTime";
    private ImageView mZuixin;
    private ImageView mRemen;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_moqie_wenba);
    }

    @Override
    protected void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mZuixin = findViewById(R.id.zuixin);
        mRemen = findViewById(R.id.remen);
        mSearchText = findViewById(R.id.edit_search);
        mPullToRefreshListView = findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request. getPosts steps it back if the page comes back
                // empty or fails, so the next pull asks for the same page again.
                mPageIndex++;
                getPosts();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the row's index in mPostsList, so position 3
                // reads element 2.
                Posts posts = mPostsList.get(position - 1);

                // A new History row is saved only when none matches type 8 and this forum id, so
                // each post keeps one entry and a repeat visit just refreshes its time.
                List<History> histories = DataSupport.where("type = ? and historyId = ?", "8", String.valueOf(posts.getForumId())).find(History.class);
                if (histories == null || histories.isEmpty()) {
                    History history = new History();
                    history.setHistoryId(posts.getForumId());
                    history.setType(8);
                    history.setTypeName("模切问吧");
                    history.setLuntanType("20");
                    history.setTitle(posts.getTitle());
                    history.setTime(new Date().getTime());
                    history.save();
                } else {
                    History history = histories.get(0);
                    history.setTime(new Date().getTime());
                    history.save();
                }

                Intent intent = new Intent(MoqieWenbaActivity.this, TieziDetailActivity.class);
                intent.putExtra("id", posts.getForumId());
                intent.putExtra("type", "20");
                startActivity(intent);
            }
        });

        mZuixin.setOnClickListener(this);
        mRemen.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.woyao_tiwen).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPostsList = new ArrayList<Posts>();
        mAdapter = new MoqieWenbaAdapter(this, mPostsList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1, so the first page replaces the rows
        // rather than adding to them.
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
                // The field is stored before the empty check, so an empty entry still replaces
                // mKeyword for later sort changes and pull-ups even though no reload happens.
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
                // Each sort button swaps both images so only the chosen one shows as checked, then
                // reloads from page 1 under the new order.
                mSort = "createTime";
                mRemen.setImageResource(R.drawable.btn_rmwt_default);
                mZuixin.setImageResource(R.drawable.btn_zxwt_checked);
                mPageIndex = 1;
                showLoading();
                getPosts();
                break;
            case R.id.remen:
                mSort = "visitTimes";
                mRemen.setImageResource(R.drawable.btn_rmwt_checked);
                mZuixin.setImageResource(R.drawable.btn_zxwt_default);
                mPageIndex = 1;
                showLoading();
                getPosts();
                break;
            case R.id.woyao_tiwen:
                Intent intent = new Intent(MoqieWenbaActivity.this, FabuTieziActivity.class);
                intent.putExtra("type", "20");
                startActivity(intent);
                break;
        }
    }

    private void getPosts() {
        // Forum type "20" is fixed here and matches the type passed to the detail and new-post
        // screens; the callback reads mPageIndex as it stands when the response arrives.
        HttpUtil.queryPosts(mKeyword, "20", -1, mSort, false, -1, mPageIndex, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    List<Posts> posts = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(),
                            new TypeToken<List<Posts>>() {
                            }.getType());
                    // Page 1 replaces the shown rows and later pages append. An empty later page
                    // only steps mPageIndex back, e.g. from 3 to 2, so the next pull asks for page
                    // 3 again.
                    if (posts != null && posts.size() != 0) {
                        if (mPageIndex == 1) {
                            mPostsList.clear();
                        }
                        mPostsList.addAll(posts);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (mPageIndex == 1) {
                            mPostsList.clear();
                            mAdapter.notifyDataSetChanged();
                            Utils.showShortToast(MoqieWenbaActivity.this, "没有数据");
                        } else {
                            mPageIndex--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
                // Page 1 is never stepped below 1; a failed page 4 drops back to 3.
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
