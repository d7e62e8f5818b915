/*
 * Shows the recruits belonging to the user passed in the "user" extra, fetched from the server
 * page by page. onResume reloads page 1 and a pull-up asks for the next page, both through
 * getRecruitList, which parses result.rows with Gson into mRecruits, the list the adapter
 * displays. Tapping a row opens FabuZhaopingActivity with that recruit's id.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.RecruitAdapter;
import com.lz.frame.model.Recruit;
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

public class MyRecruitActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private List<Recruit> mRecruits;
    private RecruitAdapter mAdapter;
    /**
     * getRecruitList calls getUserId on this, so the screen must be started with a "user" extra.
     */
    private User mUser;
    private int mPageIndex = 1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_recruit);
    }

    @Override
    public void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mPullToRefreshListView = findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request. getRecruitList steps it back when the page comes
                // back empty or fails, so the next pull retries the same page.
                mPageIndex++;
                getRecruitList();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyRecruitActivity.this, FabuZhaopingActivity.class);
                // The clicked position is one past the index in mRecruits, so position 2 opens
                // element 1.
                intent.putExtra("id", mRecruits.get(position - 1).getRecruitId());
                startActivity(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mUser = (User) getIntent().getSerializableExtra("user");

        mRecruits = new ArrayList<Recruit>();
        mAdapter = new RecruitAdapter(this, mRecruits);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including from the one a row tap opens, reloads from page 1.
        mPageIndex = 1;
        showLoading();
        getRecruitList();
    }

    private void getRecruitList() {
        // Only the user id and page are sent; there is no keyword or sort here.
        HttpUtil.queryMyRecruit(mUser.getUserId(), mPageIndex, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    List<Recruit> recruits = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(),
                            new TypeToken<List<Recruit>>() {
                            }.getType());
                    // Page 1 replaces the shown rows and later pages append to them.
                    if (recruits != null && recruits.size() != 0) {
                        if (mPageIndex == 1) {
                            mRecruits.clear();
                        }
                        mRecruits.addAll(recruits);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page clears the rows already shown and shows a toast.
                        if (mPageIndex == 1) {
                            mRecruits.clear();
                            mAdapter.notifyDataSetChanged();
                            Utils.showShortToast(MyRecruitActivity.this, "没有数据");
                        } else {
                            // An empty later page steps back, e.g. from 2 to 1, so the next pull
                            // asks for page 2 again.
                            mPageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
                // Page 1 is never stepped below 1; a failed page 3 drops back to 2.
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
