/*
 * Shows the user's messages as a paged list and opens a detail screen for the tapped one.
 * getMessageList() loads the page held in mPageIndex. Page 1 replaces the list, and later pages,
 * requested by pull-up, append to it. The first load starts in initData(), which relies on the
 * list view set up in initView().
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.MessageAdapter;
import com.lz.frame.model.MessageInfo;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;

    private List<MessageInfo> mMessageList;
    private MessageAdapter mAdapter;

    /**
     * 1-based page of the latest request. It is raised by pull-up and rolled back when the page is
     * empty or the request fails.
     */
    private int mPageIndex = 1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_message);
    }

    @Override
    public void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Left empty, so the list only ever grows through pull-up.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex++;
                getMessageList();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                // Subtracts one from the clicked position to index the data, so the row at
                // position 1 is mMessageList.get(0). The whole MessageInfo object is passed as an
                // extra.
                intent.putExtra("message", mMessageList.get(position - 1));
                startActivity(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mMessageList = new ArrayList<MessageInfo>();
        mAdapter = new MessageAdapter(this, mMessageList);
        mListView.setAdapter(mAdapter);

        // Loads once per creation rather than in onResume(), so returning from a message detail
        // keeps the pages already loaded.
        showLoading();
        getMessageList();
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

    private void getMessageList() {
        // The first two arguments are the same on every call (-1 and null); only the page number
        // changes.
        HttpUtil.queryMessage(-1, null, mPageIndex, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    JSONObject result = response.getJSONObject("result");
                    List<MessageInfo> list = gson.fromJson(result.getJSONArray("rows").toString(),
                            new TypeToken<List<MessageInfo>>() {
                            }.getType());
                    if (list == null || list.size() == 0) {
                        // 没有数据
                        if (mPageIndex == 1) {
                            // 第一页的时候提示没有数据
                            Utils.showShortToast(MessageActivity.this, "没有数据");
                        }
                        else {
                            // 不是第一页的时候恢复页码
                            mPageIndex--;
                        }
                    }
                    else {
                        // Only a non-empty page 1 clears the list. An empty page 1 leaves the
                        // current rows in place and just shows the toast.
                        if (mPageIndex == 1) {
                            mMessageList.clear();
                        }
                        mMessageList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after a parse error, because the catch only logs it.
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
                // Rolls back the pull-up increment so that the next pull-up requests the same page
                // again; page 1 stays at 1.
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
