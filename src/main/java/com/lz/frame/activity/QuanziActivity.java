/*
 * Shows a paged feed of Cycle posts with pull-to-refresh and lets a logged-in user comment on a
 * post or open the screen for publishing one. mPageIndex is shared state: pull-down and onResume
 * reset it to 1, and pull-up advances it before the request. When a later page brings nothing or
 * fails, getCycleList's callbacks step it back, so the next pull-up retries that same page. Page 1
 * replaces the contents of mCycleList and later pages append to it; because the adapter wraps that
 * same list, notifyDataSetChanged is enough to refresh. Tapping a post's comment button records
 * the post in mCycle and opens the comment bar over a mask; sending posts the text for mCycle and
 * reloads page 1.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.QuanziAdapter;
import com.lz.frame.model.Cycle;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuanziActivity extends BaseActivity implements View.OnClickListener {

    private View mMaskView;
    private EditText mCommentEdit;
    private RelativeLayout mCommentLayout;

    private ListView mListView;
    private QuanziAdapter mAdapter;
    /**
     * Shared by reference with mAdapter; it is only changed in place, never replaced after
     * initData.
     */
    private List<Cycle> mCycleList;

    /**
     * The post the open comment bar targets; it is set when a logged-in user taps a comment
     * button, and fasong reads it.
     */
    private Cycle mCycle;

    /**
     * One-based number of the last page requested.
     */
    private int mPageIndex = 1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_quanzi);
    }

    @Override
    public void initView() {
        // These are inherited fields, assigned here so the base class's loading helpers work with
        // this layout.
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mMaskView = findViewById(R.id.mask_view);
        mCommentEdit = (EditText) findViewById(R.id.edit_comment);
        mCommentLayout = (RelativeLayout) findViewById(R.id.comment_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getCycleList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so the callback knows which page it loaded; the
                // callback rolls it back if the page is empty or fails.
                mPageIndex++;
                getCycleList();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger-drag closes the comment bar, which also discards any typed
                // text.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideCommentView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mMaskView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fabu).setOnClickListener(this);
        findViewById(R.id.fasong).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mCycleList = new ArrayList<Cycle>();
        // mListView is assigned in initView, so initView must run before this.
        mAdapter = new QuanziAdapter(this, mCycleList);
        mAdapter.setOnCommentClickListener(new QuanziAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Cycle cycle) {
                if (isLogin()) {
                    // Kept for fasong, which sends the comment against this post and its creator.
                    mCycle = cycle;
                    showCommentView();
                    mMaskView.setVisibility(View.VISIBLE);
                } else {
                    startLoginActivity();
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, for example after publishing or logging in, so
        // the feed restarts from page 1.
        mPageIndex = 1;
        showLoading();
        getCycleList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.fasong:
                fasong();
                break;

            case R.id.fabu:
                if (isLogin()) {
                    startActivity(new Intent(QuanziActivity.this, FabuQuanziActivity.class));
                } else {
                    startLoginActivity();
                }
                break;

            case R.id.mask_view:
                hideCommentView();
                mCommentLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void showCommentView() {
        mCommentEdit.requestFocus();
        mCommentLayout.setVisibility(View.VISIBLE);
        Utils.showKeyboard(this, mCommentEdit);
    }

    private void hideCommentView() {
        // Clears the draft, so a closed comment bar never carries text over to the next post.
        mCommentEdit.setText("");
        mCommentLayout.setVisibility(View.GONE);
        mMaskView.setVisibility(View.GONE);
        Utils.hideKeyboard(this, mCommentEdit);
    }

    private void startLoginActivity() {
        startActivity(new Intent(QuanziActivity.this, LoginActivity.class));
    }

    private void getCycleList() {
        HttpUtil.queryCycle(mPageIndex, new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    List<Cycle> cycles = gson.fromJson(response.getJSONObject("result").getJSONArray("rows")
                            .toString(), new TypeToken<List<Cycle>>() {
                    }.getType());
                    if (cycles == null || cycles.size() == 0) {
                        // For example, at page 3 a pull-up asks for page 4; an empty reply drops
                        // mPageIndex back to 3, so another pull-up asks for 4 again. An empty
                        // first page only shows a toast.
                        if (mPageIndex == 1) {
                            Utils.showShortToast(QuanziActivity.this, "没有数据");
                        } else {
                            mPageIndex--;
                        }
                    } else {
                        // A first page replaces the list, which is how pull-down and onResume
                        // refresh it without duplicating rows.
                        if (mPageIndex == 1) {
                            mCycleList.clear();
                        }
                        mCycleList.addAll(cycles);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorIfNeed(mPageIndex);
                    // The rollback stops at 1, the page every reload starts from.
                    if (mPageIndex > 1) mPageIndex--;
                }
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
                // Server-reported errors get the same rollback, so a failed pull-up does not skip
                // a page.
                if (mPageIndex > 1) mPageIndex--;
            }

            @Override
            public void onRequestError() {
                showErrorIfNeed(mPageIndex);
                if (mPageIndex > 1) mPageIndex--;
            }
        });
    }

    private void fasong() {
        String comment = mCommentEdit.getText().toString();
        // Empty text is rejected here and no request is sent.
        if (TextUtils.isEmpty(comment)) {
            Utils.showShortToast(QuanziActivity.this, "请输入评论内容");
        } else {
            showDialog("");
            // Sends the comment for the post chosen in onCommentClick, passing -1 and that post's
            // creator to commentCycle.
            HttpUtil.commentCycle(mCycle.getCycleId(), comment, -1, mCycle.getCreateUser(), new ResponseHandler() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    Utils.showShortToast(QuanziActivity.this, "评论成功");
                    hideCommentView();
                    // A successful comment reloads the feed from page 1, so the list shows the
                    // server's current state.
                    mPageIndex = 1;
                    showLoading();
                    getCycleList();
                }

                @Override
                public void onRequestError() {
                    hideDialog();
                    Utils.showShortToast(QuanziActivity.this, "评论失败");
                }

                @Override
                public void onResponseError(JSONObject response) {
                    responseError(response);
                }
            });
        }
    }
}
