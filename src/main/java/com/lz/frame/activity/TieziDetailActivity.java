/*
 * Shows one thread: its starter in a list header and its replies in a pull-to-refresh list, with a
 * bottom box for commenting on a reply. Each onResume resets to page 1 and calls getDetail; only
 * when the starter parses does getDetail fill the header and call getPostsList, so the loading
 * view stays up until the reply list finishes. mPageIndex is shared by both loaders and by the
 * refresh, comment and post-send paths. Tapping a reply sets mReplyTarget and opens the comment
 * box, which fasong then posts against. Replying to the starter opens FabuQuanziActivity instead.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.TieziAdapter;
import com.lz.frame.model.Posts;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TieziDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIcon;
    private TextView mName;
    private TextView mTitle;
    private TextView mTime;
    private TextView mSummary;
    private ImageView mImage1, mImage2, mImage3;
    private LinearLayout mImageLayout;

    private View mMaskView;
    private EditText mCommentEdit;
    private View mDetailHeaderView;
    private ListView mListView;

    private RelativeLayout mCommentLayout;

    private TieziAdapter mAdapter;
    private List<Posts> mPostsList;
    /**
     * Thread starter from getDetail; null until the first detail reply parses, which also makes
     * the reply-to-starter button do nothing.
     */
    private Posts mPosts;
    private Posts mReplyTarget;
    /**
     * Thread type from the intent; sent with every list query, and the value "10" makes the header
     * show a video placeholder instead of pictures.
     */
    private String mType;
    /**
     * mId is -1 when the intent has no "id" extra. mPageIndex is 1-based: page 1 replaces the
     * list, and higher pages append to it.
     */
    private int mId, mPageIndex = 1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_tiezi_detail);
    }

    @SuppressLint("InflateParams")
    @Override
    public void initView() {

        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);

        mMaskView = findViewById(R.id.mask_view);
        mCommentEdit = (EditText) findViewById(R.id.edit_comment);
        mCommentLayout = (RelativeLayout) findViewById(R.id.comment_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from page 1, so a non-empty reply clears the old rows
                // before adding.
                mPageIndex = 1;
                getPostsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; an empty or failed reply lowers it
                // again, so the next pull-up asks for the same page.
                mPageIndex++;
                getPostsList();
            }

        });

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only a finger-driven scroll closes the comment box, which also clears its draft
                // text and hides the keyboard. Fling and idle states leave it open.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideCommentView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }

        });

        // Inflated with no parent because it becomes a ListView header, and the list supplies its
        // layout params.
        mDetailHeaderView = LayoutInflater.from(this).inflate(
                R.layout.posts_detail_header, null);
        mIcon = (ImageView) mDetailHeaderView.findViewById(R.id.icon);
        mImage1 = (ImageView) mDetailHeaderView.findViewById(R.id.image_1);
        mImage2 = (ImageView) mDetailHeaderView.findViewById(R.id.image_2);
        mImage3 = (ImageView) mDetailHeaderView.findViewById(R.id.image_3);
        mName = (TextView) mDetailHeaderView.findViewById(R.id.name);
        mTitle = (TextView) mDetailHeaderView.findViewById(R.id.title);
        mTime = (TextView) mDetailHeaderView.findViewById(R.id.time);
        mSummary = (TextView) mDetailHeaderView.findViewById(R.id.content);
        mImageLayout = (LinearLayout) mDetailHeaderView.findViewById(R.id.layout_images);

        mMaskView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fasong).setOnClickListener(this);
        findViewById(R.id.huifu_louzhu).setOnClickListener(this);
    }

    @Override
    public void initData() {

        mId = getIntent().getIntExtra("id", -1);
        mType = getIntent().getStringExtra("type");
        mPostsList = new ArrayList<Posts>();
        mAdapter = new TieziAdapter(this, mPostsList);
        mAdapter.setOnCommentClickListener(new TieziAdapter.OnCommentClickListener() {

            @Override
            public void onCommentClick(Posts posts) {
                if (isLogin()) {
                    // Remembers the tapped reply; fasong sends the comment to this reply's forum and
                    // creator.
                    mReplyTarget = posts;
                    showCommentView();
                    mMaskView.setVisibility(View.VISIBLE);
                } else {
                    startLoginActivity();
                }
            }
        });
        // The header is added before setAdapter, which older ListView versions require. This needs
        // mListView, which initView has already set.
        mListView.addHeaderView(mDetailHeaderView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from the publish or login screen reloads everything from page 1, so a reply
        // made there shows up.
        mPageIndex = 1;
        showLoading();
        getDetail();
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

        case R.id.mask_view:
            hideCommentView();
            mCommentLayout.setVisibility(View.GONE);
            break;

        case R.id.huifu_louzhu:

            // Until the thread has loaded there is no starter to reply to; without one the
            // publish screen would post to the circle instead.
            if (mPosts == null) {
                break;
            }
            if (isLogin()) {
                Intent intent = new Intent(this, FabuQuanziActivity.class);
                intent.putExtra("title", "回复楼主");
                intent.putExtra("posts", mPosts);
                startActivity(intent);
            } else {
                startLoginActivity();
            }
            break;
        }
    }

    private void showCommentView() {

        // Focus is requested before the box is shown, so the keyboard has a view to open for.
        mCommentEdit.requestFocus();
        mCommentLayout.setVisibility(View.VISIBLE);
        Utils.showKeyboard(this, mCommentEdit);
    }

    private void hideCommentView() {

        // Clears the draft as well, so a half-typed comment is lost whenever the box closes by
        // scroll or mask tap.
        mCommentEdit.setText("");
        mCommentLayout.setVisibility(View.GONE);
        mMaskView.setVisibility(View.GONE);
        Utils.hideKeyboard(this, mCommentEdit);
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void updateDetailHeaderView() {

        // Fills the header from mPosts, so it must only run after getDetail has set it. The date
        // shows as month-day, for example "03-07".
        mImageLoader.displayImage(HttpUtil.getImageUrl(mPosts.getPhotoUrl()), mIcon);
        mName.setText(mPosts.getUserNick());
        mTime.setText(Utils.formatStringDate(mPosts.getCreateTime(), "MM-dd"));
        mTitle.setText(mPosts.getTitle());
        mSummary.setText(mPosts.getContent());

        if (TextUtils.isEmpty(mPosts.getImgUrl())) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);

            // imgUrl is a comma-separated list, for example "a.jpg,b.jpg" gives two entries.
            final String[] images = mPosts.getImgUrl().split(",");
            if ("10".equals(mType)) {
                mImage1.setImageResource(R.drawable.video_default);
                mImage1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(HttpUtil.getImageUrl(images[0]));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }
                });

            } else {
                // One entry fills the first slot and two fill the first two. Three or more fill
                // all three slots, and entries past the third are not shown.
                if (images.length == 1) {
                    mImage1.setBackgroundResource(R.color.black);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
                } else if (images.length == 2) {
                    mImage1.setBackgroundResource(R.color.black);
                    mImage2.setBackgroundResource(R.color.black);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), mImage2);
                } else {
                    mImage1.setBackgroundResource(R.color.black);
                    mImage2.setBackgroundResource(R.color.black);
                    mImage3.setBackgroundResource(R.color.black);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), mImage2);
                    mImageLoader.displayImage(HttpUtil.getImageUrl(images[2]), mImage3);
                }
            }
        }
    }

    /**
     * 获取详细信息
     */
    private void getDetail() {

        // Loads the starter by mId. A parsed result moves on to the reply list, while a null
        // result or a parse exception hides the loading view and stops there.
        HttpUtil.queryPostsDetail(mId, new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {

                try {
                    Gson gson = new Gson();
                    Posts posts = gson.fromJson(
                            response.getJSONObject("result").toString(),
                            new TypeToken<Posts>() {
                            }.getType());

                    if (posts == null) {
                        hideLoading();
                        Utils.showShortToast(TieziDetailActivity.this, "获取详情失败");
                    } else {
                        mPosts = posts;
                        updateDetailHeaderView();
                        getPostsList();
                    }
                } catch (Exception e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }

            @Override
            public void onRequestError() {
                // Passes the current page, which onResume has just set to 1, to the shared error
                // display.
                showErrorIfNeed(mPageIndex);
            }
        });
    }

    /**
     * 获取评论信息
     */
    private void getPostsList() {

        // Requests one page of replies for this thread's type and id, at the current mPageIndex.
        HttpUtil.queryPosts(null, mType, mId, "", false, -1, mPageIndex,
                new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    List<Posts> postsList = gson.fromJson(response
                            .getJSONObject("result")
                            .getJSONArray("rows").toString(),
                            new TypeToken<List<Posts>>() {
                            }.getType());

                    // An empty page past the first undoes the pull-up increment, so the page is
                    // retried next time. An empty page 1 leaves the current rows as they are.
                    if (postsList == null || postsList.size() == 0) {

                        if (mPageIndex != 1) {
                            mPageIndex--;
                        }

                    } else {

                        // Clearing only on a non-empty page 1 keeps the old rows visible if a
                        // refresh comes back empty.
                        if (mPageIndex == 1) {
                            mPostsList.clear();
                        }

                        mPostsList.addAll(postsList);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the loading view closes even when parsing throws.
                // In that case mPageIndex is not rolled back.
                hideLoading();
            }

            @Override
            public void onResponseError(JSONObject response) {
                hideLoading();
                // Server and network failures roll back the page the same way an empty page does,
                // for example from 3 back to 2.
                if (mPageIndex > 1) mPageIndex--;
            }

            @Override
            public void onRequestError() {
                hideLoading();
                if (mPageIndex > 1) mPageIndex--;
            }
        });
    }

    /**
     * 发送信息
     */
    private void fasong() {

        String content = mCommentEdit.getText().toString();
        // Blank text shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Utils.showShortToast(this, "请输入回复内容");
        } else {
            showDialog("");
            // Posts to the forum id and creator of the reply tapped last, which onCommentClick
            // stores before it shows this box.
            HttpUtil.commentPosts(mReplyTarget.getForumId(), content, -1, mReplyTarget.getCreateUser(), new ResponseHandler() {

                @Override
                public void onResponseSuccess(JSONObject response) {
                    hideDialog();
                    Utils.showShortToast(TieziDetailActivity.this, "回复成功");
                    hideCommentView();
                    // After a successful send the list reloads from page 1, so the new comment
                    // appears in order. The box closes and its text is cleared.
                    mPageIndex = 1;
                    showLoading();
                    getPostsList();
                }

                @Override
                public void onRequestError() {
                    hideDialog();
                    Utils.showShortToast(TieziDetailActivity.this, "回复失败");
                }

                @Override
                public void onResponseError(JSONObject response) {
                    responseError(response);
                }
            });
        }
    }
}
