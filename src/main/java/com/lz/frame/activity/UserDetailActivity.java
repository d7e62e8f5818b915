/*
 * Shows another user's profile, passed in as the serializable "user" extra, next to the logged-in
 * user stored as the first local User row. The "friend" extra picks which single action button is
 * shown: add friend or send message. Send message looks for a locally stored Conversation in
 * either direction by mobile number. If none exists it builds a new one, and either way it hands
 * the conversation to ChatActivity. Adding a friend calls the server and closes the screen on
 * success.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.frame.model.Conversation;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mName;
    private TextView mCompany;
    private TextView mType;
    private TextView mDiqu;
    private TextView mJianjie;
    private ImageView mIcon;
    private ImageView mImage1, mImage2, mImage3;
    private ImageView mAddFriend;
    private ImageView mSendMessage;
    private User mCurrentUser, mUser;

    /**
     * From the intent only. A successful add does not update it, because the screen just finishes.
     */
    private boolean isFriend;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_user_detail);
    }

    @Override
    public void initView() {

        mName = (TextView) findViewById(R.id.name);
        mCompany = (TextView) findViewById(R.id.company);
        mType = (TextView) findViewById(R.id.type);
        mDiqu = (TextView) findViewById(R.id.edit_diqu);
        mJianjie = (TextView) findViewById(R.id.edit_jianjie);
        mIcon = (ImageView) findViewById(R.id.icon);
        mImage1 = (ImageView) findViewById(R.id.image_1);
        mImage2 = (ImageView) findViewById(R.id.image_2);
        mImage3 = (ImageView) findViewById(R.id.image_3);
        mAddFriend = (ImageView) findViewById(R.id.add_friend);
        mSendMessage = (ImageView) findViewById(R.id.send_message);

        mAddFriend.setOnClickListener(UserDetailActivity.this);
        mSendMessage.setOnClickListener(UserDetailActivity.this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {

        mUser = (User) getIntent().getSerializableExtra("user");
        // The first row of the local User table stands for the logged-in user. Its mobile number
        // and profile fill the sender side of any new conversation.
        mCurrentUser = DataSupport.findFirst(User.class);
        isFriend = getIntent().getBooleanExtra("friend", false);

        // Exactly one of the two action buttons is visible, so onClick never has to check the
        // friend flag.
        if (isFriend) {
            mAddFriend.setVisibility(View.GONE);
            mSendMessage.setVisibility(View.VISIBLE);
        } else {
            mAddFriend.setVisibility(View.VISIBLE);
            mSendMessage.setVisibility(View.GONE);
        }

        updateDetail();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.back:
            finish();
            break;

        case R.id.add_friend:
            addFriend();
            break;

        case R.id.send_message:
            Conversation conversation;
            // Conversations are matched by mobile number in both directions, and the one this user
            // started is preferred. For example, with A as the current user and B as the other,
            // A→B is tried before B→A.
            List<Conversation> startedByMe = DataSupport.where("fromNumber = ? and toNumber = ?", mCurrentUser.getMobile(), mUser.getMobile()).find(Conversation.class);
            List<Conversation> startedByOther = DataSupport.where("fromNumber = ? and toNumber = ?", mUser.getMobile(), mCurrentUser.getMobile()).find(Conversation.class);

            if (startedByMe != null && !startedByMe.isEmpty()) {
                conversation = startedByMe.get(0);

            } else if (startedByOther != null && !startedByOther.isEmpty()) {
                conversation = startedByOther.get(0);

            } else {
                // No stored conversation exists in either direction, so one is built in memory
                // with id "-1", an empty last message and the current time. This code does not
                // save it.
                conversation = new Conversation();
                conversation.setUserId(mCurrentUser.getUserId());
                conversation.setConversationId("-1");
                conversation.setFromNumber(mCurrentUser.getMobile());
                conversation.setFromAvatar(mCurrentUser.getPhotoUrl());
                conversation.setFromNickName(mCurrentUser.getUnick());
                conversation.setToNumber(mUser.getMobile());
                conversation.setToAvatar(mUser.getPhotoUrl());
                conversation.setToNickName(mUser.getUnick());
                conversation.setLastMessage("");
                conversation.setTime(System.currentTimeMillis());
            }

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("conversation", conversation);
            startActivity(intent);
            break;
        }
    }

    /**
     * 刷新信息
     */
    private void updateDetail() {

        mName.setText(mUser.getUnick());
        mType.setText("类型：");
        // The empty-string fallback keeps a null company name from printing as the text "null"
        // after the label.
        mCompany.setText("公司：" + (TextUtils.isEmpty(mUser.getCompanyName()) ? "" : mUser.getCompanyName()));
        mDiqu.setText(mUser.getCityName());
        mJianjie.setText("");

        // The avatar is resolved through HttpUtil.getImageUrl, the same as the industry pictures
        // below.
        mImageLoader.displayImage(HttpUtil.getImageUrl(mUser.getPhotoUrl()), mIcon);

        String imageUrl = mUser.getIndustryImgs();
        // This method only ever makes the picture slots visible. With no pictures they keep the
        // layout's own visibility.
        if (!TextUtils.isEmpty(imageUrl)) {

            // Comma-separated, as in the thread header: one or two entries fill that many slots,
            // and three or more fill all three, with extra entries ignored.
            String[] images = imageUrl.split(",");
            if (images.length == 1) {
                mImage1.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
            } else if (images.length == 2) {
                mImage1.setVisibility(View.VISIBLE);
                mImage2.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), mImage2);
            } else {
                mImage1.setVisibility(View.VISIBLE);
                mImage2.setVisibility(View.VISIBLE);
                mImage3.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), mImage1);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), mImage2);
                mImageLoader.displayImage(HttpUtil.getImageUrl(images[2]), mImage3);
            }
        }
    }

    /**
     * 添加好友
     */
    private void addFriend() {

        showDialog("");
        // Sends only the other user's id. On success the screen finishes instead of switching to
        // the send-message button.
        HttpUtil.addUser(mUser.getUserId(), new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {
                hideDialog();
                Utils.showShortToast(UserDetailActivity.this, "添加成功");
                finish();
            }

            @Override
            public void onRequestError() {
                hideDialog();
                Utils.showShortToast(UserDetailActivity.this, "添加失败");
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }
        });
    }

}
