/*
 * Lists the chat conversations of the first locally stored User, merging a LitePal table with
 * conversations fetched from the LeanCloud IM service. onResume first shows the stored rows, then
 * opens an IM client, saves any server conversation that is not yet stored, reloads, and asks the
 * server for each row's last message. Once every row has been answered, the list reloads from the
 * database again. A broadcast for a received chat message also reloads from the database. Tapping
 * a row clears its unread count and opens ChatActivity.
 */
package com.lz.frame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lz.frame.adapter.JishiTongxunAdapter;
import com.lz.frame.model.Conversation;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.util.ActionName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class JishiTongxunActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts the last-message requests still pending. It is set to the list size before the
     * requests go out and is lowered once per answer or per row with no conversation object;
     * reaching zero or below triggers a reload.
     */
    private int mConversationCount;

    private ListView mListView;
    private JishiTongxunAdapter mAdapter;
    /**
     * The first stored User row. Its userId filters the conversation table, and its mobile number
     * is the IM client id, so a User must be stored before this screen opens.
     */
    private User mUser;

    /**
     * This is the same list instance the adapter holds. It is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Conversation> mConversationList;

    private ReceivedChatMessageReceiver mReceiver;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_jishi_tongxun);
    }

    @Override
    public void initView() {
        mLoading = findViewById(R.id.loading);
        mContent = findViewById(R.id.content);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pulling down only reloads the local table and sends no server query; pulling up does
        // nothing.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getConversationListFromDB();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports a clicked row one past its index in mConversationList, so the
                // first conversation arrives as position 1.
                Conversation c = mConversationList.get(position - 1);
                // The unread count is cleared and saved before ChatActivity opens, so the row
                // shows as read when this screen resumes and reloads.
                c.setNotReadCount(0);
                c.save();

                Intent intent = new Intent(JishiTongxunActivity.this, ChatActivity.class);
                intent.putExtra("conversation", c);
                startActivity(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.lianxiren).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mUser = DataSupport.findFirst(User.class);
        mConversationList = new ArrayList<>();
        mAdapter = new JishiTongxunAdapter(this, mConversationList, mUser);
        mListView.setAdapter(mAdapter);
        mReceiver = new ReceivedChatMessageReceiver();
        // The receiver stays registered from initData until onDestroy unregisters it.
        registerReceiver(mReceiver, new IntentFilter(ActionName.ACTION_RECEIVED_CHAT_MESSAGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local rows load first so the list shows at once; the server pass then adds and
        // updates rows.
        getConversationListFromDB();
        getConversationListFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.lianxiren:
                startActivity(new Intent(this, LianxirenActivity.class));
                break;
            default:
                break;
        }
    }

    private void getConversationListFromDB() {
        mConversationList.clear();
        // Only rows whose userId matches the current user are loaded, with the id bound as a
        // string parameter.
        List<Conversation> stored = DataSupport.where("userId = ?", String.valueOf(mUser.getUserId())).find(Conversation.class);
        if (stored != null && !stored.isEmpty()) {
            mConversationList.addAll(stored);
        }
        mAdapter.notifyDataSetChanged();
        // The loading view is hidden one second after every reload, not when the server work ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);

    }

    private void getConversationListFromServer() {
        // The library's message query cache is turned off before the client opens, so last-message
        // queries below go to the server.
        AVIMClient.setMessageQueryCacheEnable(false);
        // The IM client is keyed by the user's mobile number.
        final AVIMClient client = AVIMClient.getInstance(mUser.getMobile());
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    AVIMConversationQuery query = client.getQuery();
                    // At most 1000 conversations are fetched, and NETWORK_ONLY skips any cached
                    // result.
                    query.limit(1000);
                    query.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> convs, AVIMException e) {
                            // An error, a null result or an empty result ends the pass here with
                            // no second reload, and the rows loaded in onResume stay on screen.
                            if (e == null && convs != null && !convs.isEmpty()) {
                                // Store conversations that are not yet in the local database
                                ArrayList<Conversation> newConversations = new ArrayList<>();
                                for (AVIMConversation conversation : convs) {
                                    // The check runs against mConversationList, which onResume has
                                    // just filled from the database, so only ids not yet stored
                                    // become new rows.
                                    if (!isContainConversation(conversation.getConversationId())) {
                                        Conversation c = new Conversation();
                                        c.setUserId(mUser.getUserId());
                                        c.setConversationId(conversation.getConversationId());
                                        // A conversation with no last-message time is stamped with
                                        // the current time.
                                        Date date = conversation.getLastMessageAt();
                                        if (date == null) {
                                            c.setTime(System.currentTimeMillis());
                                        } else {
                                            c.setTime(date.getTime());
                                        }
                                        // A newly seen conversation starts with one unread
                                        // message.
                                        c.setNotReadCount(1);
                                        // Each attribute is optional; a missing one leaves its
                                        // field unset, and a present one is stored as its toString
                                        // text.
                                        Object fromNumber = conversation.getAttribute("fromNumber");
                                        Object fromAvatar = conversation.getAttribute("fromAvatar");
                                        Object fromNickName = conversation.getAttribute("fromNickName");
                                        Object toNumber = conversation.getAttribute("toNumber");
                                        Object toAvatar = conversation.getAttribute("toAvatar");
                                        Object toNickName = conversation.getAttribute("toNickName");
                                        if (fromNumber != null) {
                                            c.setFromNumber(fromNumber.toString());
                                        }
                                        if (fromAvatar != null) {
                                            c.setFromAvatar(fromAvatar.toString());
                                        }
                                        if (fromNickName != null) {
                                            c.setFromNickName(fromNickName.toString());
                                        }
                                        if (toNumber != null) {
                                            c.setToNumber(toNumber.toString());
                                        }
                                        if (toAvatar != null) {
                                            c.setToAvatar(toAvatar.toString());
                                        }
                                        if (toNickName != null) {
                                            c.setToNickName(toNickName.toString());
                                        }
                                        newConversations.add(c);
                                    }

                                }
                                if (!newConversations.isEmpty()) {
                                    // All new rows are saved in one batch call.
                                    DataSupport.saveAll(newConversations);
                                }

                                // This reload puts the new rows into the list before the loop
                                // below requests their last messages.
                                getConversationListFromDB();
                                if (!mConversationList.isEmpty()) {
                                    // Reload the list once every last message has been fetched
                                    mConversationCount = mConversationList.size();
                                    for (final Conversation c : mConversationList) {
                                        AVIMConversation conv = client.getConversation(c.getConversationId());
                                        // getConversation can return null, and those rows get no
                                        // last-message request; they count as done at once.
                                        if (conv != null) {
                                            conv.getLastMessage(new AVIMSingleMessageQueryCallback() {
                                                @Override
                                                public void done(AVIMMessage message, AVIMException exception) {
                                                    // The count drops on every answer, including errors
                                                    // and null messages, so it can still reach zero.
                                                    mConversationCount--;
                                                    if (message != null) {
                                                        if (message instanceof AVIMTextMessage) {
                                                            c.setLastMessage(((AVIMTextMessage) message).getText());
                                                        } else {
                                                            // Any message that is not a text message is shown
                                                            // with this fixed label.
                                                            c.setLastMessage("[图片]");
                                                        }
                                                        // A message newer than the stored time sets the
                                                        // unread count to 1 and becomes the stored time,
                                                        // so once opened it is not marked again.
                                                        if (c.getTime() < message.getTimestamp()) {
                                                            c.setNotReadCount(1);
                                                            c.setTime(message.getTimestamp());
                                                        }
                                                        // The row is saved so that the reload after the last
                                                        // answer reads the new text and time back from the
                                                        // database.
                                                        c.save();
                                                    }
                                                    // Only the answer that brings the count to zero or
                                                    // below reloads. For example, with 3 rows and one
                                                    // null conversation, the count goes from 3 to 2 at
                                                    // once, then to 1 and 0 as the answers arrive, and
                                                    // the second answer reloads.
                                                    refreshConversationListIfNeed();
                                                }
                                            });
                                        } else {
                                            mConversationCount--;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void refreshConversationListIfNeed() {
        // The test uses "<= 0", so a count already at zero still reloads.
        if (mConversationCount <= 0) {
            getConversationListFromDB();
        }
    }

    /**
     * Scans the loaded rows by id and returns false for an empty or null list.
     */
    private boolean isContainConversation(String cid) {
        if (null != mConversationList && !mConversationList.isEmpty()) {
            for (Conversation c : mConversationList) {
                if (c.getConversationId().equals(cid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class ReceivedChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already matches it, so only that
            // action reloads the list.
            if (ActionName.ACTION_RECEIVED_CHAT_MESSAGE.equals(intent.getAction())) {
                getConversationListFromDB();
            }
        }
    }
}
