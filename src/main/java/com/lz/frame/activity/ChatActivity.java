/*
 * Shows one chat conversation passed in through the launching Intent, loading its history in pages
 * of ten, appending incoming messages and sending text or a picked image. Every network action
 * first opens the AVIMClient keyed by the stored user's mobile number and does its work inside
 * that open callback. A conversation id of "-1" makes the first send create the remote
 * conversation and write the new id back into mConversation, so later sends and incoming messages
 * use the existing one. After each send or receipt, the local Conversation row matching the
 * conversation id and user id gets its time and last-message text.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lz.frame.adapter.ChatAdapter;
import com.lz.frame.face.ParseEmojiMsgUtil;
import com.lz.frame.face.SelectFaceHelper;
import com.lz.frame.model.Conversation;
import com.lz.frame.model.TongxunMessage;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;
    private EditText mMessageEdit;
    private ListView mListView;
    /**
     * Registered in onResume and unregistered in onPause, so incoming messages reach this screen
     * only while it is in the foreground.
     */
    private CustomMessageHandler mHandler;
    /**
     * Backing list shared with mAdapter. History pages are inserted at index 0 and new messages
     * are appended, so index 0 is the oldest entry shown and the anchor for the next page.
     */
    private List<TongxunMessage> mMessageList;
    /**
     * Conversation from the "conversation" Intent extra; its id is "-1" until a send creates it
     * remotely, and the create callbacks then overwrite it.
     */
    private Conversation mConversation;
    private User mUser;
    /**
     * Stored row for this conversation, set by saveConversationIfNeed or onMessage. It stays null
     * until one of them runs, and the send callbacks skip updating it while it is null.
     */
    private Conversation mCurrentConversation;
    private ChatAdapter mAdapter;
    /**
     * True when the user's mobile equals the conversation's from number. It picks the other
     * party's nickname for the title and the other party's avatar for every message entry.
     */
    private boolean mIsCreator;
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_chat);
	}
	/**
	 * Emoji panel view: the text box gaining focus hides it, and the emoji button toggles it.
	 */
	private View addFaceToolView;
	/**
	 * Created lazily on the first emoji button click and then reused.
	 */
	private SelectFaceHelper mFaceHelper;
	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mTitle = (TextView) findViewById(R.id.title);
		addFaceToolView = findViewById(R.id.add_tool);
		mMessageEdit = (EditText) findViewById(R.id.message);
		// Focusing the text box hides the emoji panel; the emoji button does the reverse by
		// clearing focus before it shows the panel.
		mMessageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					addFaceToolView.setVisibility(View.GONE);
				}
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Pulling down fetches ten messages older than the first one shown; pulling up does
		// nothing.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMessageList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add_image).setOnClickListener(this);
		findViewById(R.id.add_biaoqing).setOnClickListener(this);
		findViewById(R.id.fasong).setOnClickListener(this);
	}
	@Override
	public void initData() {
		mHandler = new CustomMessageHandler();
		// The first stored User row is treated as the current user, and its mobile number is the
		// client id in every AVIMClient.getInstance call.
		mUser = DataSupport.findFirst(User.class);
		mConversation = (Conversation) getIntent().getSerializableExtra("conversation");
		// Example: if the user's mobile equals getFromNumber(), the title shows getToNickName();
		// otherwise it shows getFromNickName().
		mIsCreator = mUser.getMobile().equals(mConversation.getFromNumber());
		mTitle.setText(mIsCreator ? mConversation.getToNickName() : mConversation.getFromNickName());
		mMessageList = new ArrayList<TongxunMessage>();
		mAdapter = new ChatAdapter(ChatActivity.this, mMessageList);
		mListView.setAdapter(mAdapter);
		// The loading view is hidden again by refreshMessageList, or directly when the client
		// fails to open.
		showLoading();
		getMessageList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AVIMMessageManager.registerMessageHandler(AVIMMessage.class, mHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_image:
			sendImage();
			break;
		case R.id.fasong:
			// An empty box only shows a toast and sends nothing.
			if(TextUtils.isEmpty(mMessageEdit.getText().toString()))
			{
				Utils.showShortToast(this, "请输入内容");
			}
			else
			{
				sendMessage();
			}
			break;
		case R.id.add_biaoqing:
			// Hiding the keyboard and clearing focus first means the focus listener can hide the
			// panel again when the user taps back into the text box.
			Utils.hideKeyboard(ChatActivity.this, mMessageEdit);
			mMessageEdit.clearFocus();
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(ChatActivity.this, addFaceToolView);
				mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
			}
			// Toggles the panel: visible becomes gone, and anything else becomes visible.
			addFaceToolView.setVisibility(addFaceToolView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * A chosen emoji span is appended at the end of the text, not inserted at the cursor; a null
	 * span is ignored.
	 */
	SelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null)
				mMessageEdit.append(spanEmojiStr);

		}

		@Override
		public void onFaceDeleted() {
			// Works like backspace and removes a whole emoji tag at once. Example: with
			// "hi[smile]" and the cursor at 9, the previous character is "]" and lastIndexOf("[",
			// 8) is 2, so characters 2 to 9 are removed, leaving "hi". With the cursor at 0,
			// nothing happens.
			int selection = mMessageEdit.getSelectionStart();
			String text = mMessageEdit.getText().toString();
			if (selection > 0) {
				// character right before the cursor; "]" closes an emoji tag
				String previousChar = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(previousChar) && start >= 0) {
					mMessageEdit.getText().delete(start, selection);
				} else {
					mMessageEdit.getText().delete(selection - 1, selection);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the picker started by sendImage(); the picked Uri is turned into
		// a File and sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					Uri uri = data.getData();
					sendImage(Utils.getFileFromUri(this, uri));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles incoming messages of the open conversation; others are left to the conversation
	 * list. Each one becomes a TongxunMessage appended to the list, and the stored Conversation
	 * row gets its time and last-message text.
	 */
	private class CustomMessageHandler extends AVIMMessageHandler{

		@Override
		public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
			if (!conversation.getConversationId().equals(mConversation.getConversationId())) return;
			TongxunMessage tx = new TongxunMessage();
			tx.setTime(message.getTimestamp());
			// The avatar is always the other party's; the sender is kept separately in phoneNumber
			// from message.getFrom().
			tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
			tx.setPhoneNumber(message.getFrom());
			tx.setMessageId(message.getMessageId());
			tx.setConversationId(message.getConversationId());
			// If a stored row exists, only its time changes. Otherwise a new row is built from
			// mConversation's fields, and it is saved only in the text or image branch below.
			List<Conversation> conversations = DataSupport.where("conversationId = ? and userId = ?", conversation.getConversationId(), String.valueOf(mUser.getUserId())).find(Conversation.class);
			if(conversations != null && !conversations.isEmpty())
			{
				Conversation c = conversations.get(0);
				c.setTime(message.getTimestamp());
				mCurrentConversation = c;
			}
			else
			{
				Conversation c = new Conversation();
				c.setUserId(mUser.getUserId());
				c.setFromNumber(mConversation.getFromNumber());
				c.setFromAvatar(mConversation.getFromAvatar());
				c.setFromNickName(mConversation.getFromNickName());
				c.setToNumber(mConversation.getToNumber());
				c.setToAvatar(mConversation.getToAvatar());
				c.setToNickName(mConversation.getToNickName());
				c.setConversationId(conversation.getConversationId());
				c.setTime(message.getTimestamp());
				mCurrentConversation = c;
			}
			// Only text and image messages update and save the row; other message types are still
			// appended, with neither text nor image fields set.
			if(message instanceof AVIMTextMessage)
			{
				String text = ((AVIMTextMessage) message).getText();
				tx.setMessage(text);
				mCurrentConversation.setLastMessage(text);
				mCurrentConversation.save();
			}
			else if(message instanceof AVIMImageMessage)
			{
				// Message type 1 marks an image entry; text entries keep the type TongxunMessage
				// gets by default.
				tx.setMessageType(1);
				tx.setImageWidth(((AVIMImageMessage) message).getWidth());
				tx.setImageHeight(((AVIMImageMessage) message).getHeight());
				tx.setImageUrl(((AVIMImageMessage) message).getFileUrl());
				mCurrentConversation.setLastMessage("[图片]");
				mCurrentConversation.save();
			}
			mMessageList.add(tx);
			mAdapter.notifyDataSetChanged();
			// Scrolls the list to the newest entry.
			mListView.setSelection(mMessageList.size() - 1);
		}

		@Override
		public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
		}
		
	}
	
	private void refreshMessageList(List<AVIMMessage> messages, AVIMException e)
	{
		// On an error, or a null or empty result, the list is left unchanged, but the loading view
		// is still hidden.
		if(e == null && messages != null && !messages.isEmpty())
		{
			ArrayList<TongxunMessage> olderMessages = new ArrayList<TongxunMessage>();
			for(AVIMMessage message : messages)
			{
				TongxunMessage tx = new TongxunMessage();
				tx.setTime(message.getTimestamp());
				tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
				tx.setPhoneNumber(message.getFrom());
				tx.setMessageId(message.getMessageId());
				tx.setConversationId(message.getConversationId());
				if(message instanceof AVIMTextMessage)
				{
					tx.setMessage(((AVIMTextMessage) message).getText());
				}
				else if(message instanceof AVIMImageMessage)
				{
					tx.setMessageType(1);
					tx.setImageWidth(((AVIMImageMessage) message).getWidth());
					tx.setImageHeight(((AVIMImageMessage) message).getHeight());
					tx.setImageUrl(((AVIMImageMessage) message).getFileUrl());
				}
				olderMessages.add(tx);
			}
			// Inserting the whole batch at 0 keeps the batch's own order ahead of the entries
			// already shown. Example: shown [m11..m20] plus a batch [m1..m10] gives [m1..m20].
			mMessageList.addAll(0, olderMessages);
			mAdapter.notifyDataSetChanged();
		}
		hideLoading();
	}

	private void getMessageList() {
		AVIMClient client = AVIMClient.getInstance(mUser.getMobile());
		client.open(new AVIMClientCallback() {
			
			@Override
			public void done(AVIMClient client, AVIMException e) {
				if(e == null) {
					AVIMConversation conv = client.getConversation(mConversation.getConversationId());
					// An empty list means the first load: it fetches the latest ten and scrolls to
					// the bottom. Otherwise the fetch pages back from the first entry.
					if(mMessageList.isEmpty())
					{
						conv.queryMessages(10, new AVIMMessagesQueryCallback() {
							
							@Override
							public void done(List<AVIMMessage> messages,AVIMException e) {
								refreshMessageList(messages, e);
								mListView.setSelection(mMessageList.size() - 1);
							}
						});
					}
					else
					{
						// load older messages before the first one shown
						TongxunMessage tx = mMessageList.get(0);
						// The first entry's message id and timestamp are passed as the query
						// anchor, with a page size of ten.
						conv.queryMessages(tx.getMessageId(), tx.getTime(), 10, new AVIMMessagesQueryCallback() {
							
							@Override
							public void done(List<AVIMMessage> messages,AVIMException e) {
								refreshMessageList(messages, e);
							}
						});
					}
				}
				else
				{
					// If the client fails to open, the loading view is hidden and the list is left
					// as it is.
					hideLoading();
				}
			}
		});
	}
	
	private void sendMessage() {
		// The text box's spans are turned into a plain string once, before the client opens; the
		// same string is sent, shown and stored as the last message.
		final  String message = ParseEmojiMsgUtil.convertToMsg(mMessageEdit.getText(), ChatActivity.this);
		AVIMClient client = AVIMClient.getInstance(mUser.getMobile());
		client.open(new AVIMClientCallback() {
			
			@Override
			public void done(AVIMClient client, AVIMException e) {
				if(e== null) {
					// Both parties' numbers, avatars and nicknames go into the attributes; only
					// the create branch passes them on.
					HashMap<String, Object> attr = new HashMap<String, Object>();
					attr.put("fromNumber", mConversation.getFromNumber());
					attr.put("fromAvatar", mConversation.getFromAvatar());
					attr.put("fromNickName", mConversation.getFromNickName());
					attr.put("toNumber", mConversation.getToNumber());
					attr.put("toAvatar", mConversation.getToAvatar());
					attr.put("toNickName", mConversation.getToNickName());
					if(mConversation.getConversationId().equals("-1"))
					{
						// The other party is the only member listed, and the conversation name
						// joins both nicknames with "&".
						client.createConversation(Arrays.asList(mConversation.getToNumber()), mConversation.getFromNickName() + "&" + mConversation.getToNickName(), attr, false, false, new AVIMConversationCreatedCallback() {
							
							@Override
							public void done(AVIMConversation conversation,AVIMException e) {
								if(e == null) {
									// Writing the new id back means later sends take the
									// existing-conversation branch and onMessage's id check can
									// match.
									mConversation.setConversationId(conversation.getConversationId());
									// Runs before sending so that mCurrentConversation is normally
									// set by the time the send callback updates it.
									saveConversationIfNeed(conversation);
									AVIMTextMessage msg = new AVIMTextMessage();
						            msg.setText(message);
						            conversation.sendMessage(msg, new AVIMConversationCallback() {
						                @Override
						                public void done(AVIMException e) {
						                    if (e == null) {
						                        // The box is cleared only on success; after a
						                        // failure the text stays for another try.
						                        mMessageEdit.setText("");
						                        // The local entry carries the sender, text and
						                        // avatar; no message id or timestamp is set on it.
						                        TongxunMessage tx = new TongxunMessage();
						                        tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
						                        tx.setPhoneNumber(mUser.getMobile());
						                        tx.setMessage(message);
						                        mMessageList.add(tx);
						                        mAdapter.notifyDataSetChanged();
						                        mListView.setSelection(mMessageList.size() - 1);
						                        if(mCurrentConversation != null)
						                        {
						                        	mCurrentConversation.setLastMessage(message);
						                        	mCurrentConversation.setTime(System.currentTimeMillis());
						                        	mCurrentConversation.save();
						                        }
						                    } else {
						                    	Utils.showShortToast(ChatActivity.this, "发送失败");
						                    }
						                }
						            });
								}
							}
						});
					}
					else
					{
						// Uses the known id directly without creating anything; the stored row is
						// refreshed before the message goes out.
						AVIMConversation conversation = client.getConversation(mConversation.getConversationId());
						saveConversationIfNeed(conversation);
						AVIMTextMessage msg = new AVIMTextMessage();
			            msg.setText(message);
			            conversation.sendMessage(msg, new AVIMConversationCallback() {
			                @Override
			                public void done(AVIMException e) {
			                    if (e == null) {
			                        mMessageEdit.setText("");
			                        TongxunMessage tx = new TongxunMessage();
			                        tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
			                        tx.setPhoneNumber(mUser.getMobile());
			                        tx.setMessage(message);
			                        mMessageList.add(tx);
			                        mAdapter.notifyDataSetChanged();
			                        mListView.setSelection(mMessageList.size() - 1);
			                        if(mCurrentConversation != null)
			                        {
			                        	mCurrentConversation.setLastMessage(message);
			                        	mCurrentConversation.setTime(System.currentTimeMillis());
			                        	mCurrentConversation.save();
			                        }
			                    } else {
			                    	Utils.showShortToast(ChatActivity.this, "发送失败");
			                    }
			                }
			            });
					}
				}
			}
		});
	}
	
	/**
	 * Only opens the image picker; the actual send happens in onActivityResult through
	 * sendImage(File).
	 */
	private void sendImage() {
		Intent intent = new Intent(
				Intent.ACTION_GET_CONTENT);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Follows the same open, create-or-get and send flow as sendMessage, but with an
	 * AVIMImageMessage built from the file's absolute path.
	 */
	private void sendImage(final File file) {
		AVIMClient client = AVIMClient.getInstance(mUser.getMobile());
		client.open(new AVIMClientCallback() {
			
			@Override
			public void done(AVIMClient client, AVIMException e) {
				if(e== null) {
					HashMap<String, Object> attr = new HashMap<String, Object>();
					attr.put("fromNumber", mConversation.getFromNumber());
					attr.put("fromAvatar", mConversation.getFromAvatar());
					attr.put("fromNickName", mConversation.getFromNickName());
					attr.put("toNumber", mConversation.getToNumber());
					attr.put("toAvatar", mConversation.getToAvatar());
					attr.put("toNickName", mConversation.getToNickName());
					if(mConversation.getConversationId().equals("-1"))
					{
						client.createConversation(Arrays.asList(mConversation.getToNumber()), mConversation.getFromNickName() + "&" + mConversation.getToNickName(), attr, false, false, new AVIMConversationCreatedCallback() {
							
							@Override
							public void done(AVIMConversation conversation,AVIMException e) {
								if(e == null) {
									// Any exception while building or sending the image message is
									// printed and shown as a failed send. Nothing is added to the
									// list in that case.
									try {
										mConversation.setConversationId(conversation.getConversationId());
										saveConversationIfNeed(conversation);
										AVIMImageMessage msg = new AVIMImageMessage(file.getAbsolutePath());
										conversation.sendMessage(msg, new AVIMConversationCallback() {
											@Override
											public void done(AVIMException e){
												if (e == null) {
													TongxunMessage tx = new TongxunMessage();
													tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
													tx.setPhoneNumber(mUser.getMobile());
													tx.setMessageType(1);
													tx.setImageWidth(Utils.getImageInfo(file).imageWidth);
													tx.setImageHeight(Utils.getImageInfo(file).imageHeight);
													tx.setImageUrl("file://"+file.getAbsolutePath());
													mMessageList.add(tx);
													mAdapter.notifyDataSetChanged();
													mListView.setSelection(mMessageList.size() - 1);
					                        		if(mCurrentConversation != null)
					                        		{
					                        			// Uses the same image placeholder text that
					                        			// onMessage stores for incoming images.
					                        			mCurrentConversation.setLastMessage("[图片]");
					                        			mCurrentConversation.setTime(System.currentTimeMillis());
					                        			mCurrentConversation.save();
					                        		}
												} else {
				                                    Utils.showShortToast(ChatActivity.this, "发送失败");
				                                }
											}
											
										});
									} catch (Exception e2) {
										e2.printStackTrace();
										Utils.showShortToast(ChatActivity.this, "发送失败");
									}
								}
							}
						});
					}
					else
					{
						// The same try/catch as in the create branch covers building and sending
						// the image message here.
						try {
							AVIMConversation conversation = client.getConversation(mConversation.getConversationId());
							saveConversationIfNeed(conversation);
							AVIMImageMessage msg = new AVIMImageMessage(file.getAbsolutePath());
							conversation.sendMessage(msg, new AVIMConversationCallback() {
								@Override
								public void done(AVIMException e){
									if (e == null) {
										TongxunMessage tx = new TongxunMessage();
										tx.setAvatar(mIsCreator ? mConversation.getToAvatar() : mConversation.getFromAvatar());
										tx.setPhoneNumber(mUser.getMobile());
										tx.setMessageType(1);
										tx.setImageWidth(Utils.getImageInfo(file).imageWidth);
										tx.setImageHeight(Utils.getImageInfo(file).imageHeight);
										tx.setImageUrl("file://"+file.getAbsolutePath());
										mMessageList.add(tx);
										mAdapter.notifyDataSetChanged();
										mListView.setSelection(mMessageList.size() - 1);
										if(mCurrentConversation != null)
				                        {
				                        	mCurrentConversation.setLastMessage("[图片]");
				                        	mCurrentConversation.setTime(System.currentTimeMillis());
				                        	mCurrentConversation.save();
				                        }
									} else {
	                                    Utils.showShortToast(ChatActivity.this, "发送失败");
	                                }
								}
								
							});
						} catch (Exception e2) {
							e2.printStackTrace();
							Utils.showShortToast(ChatActivity.this, "发送失败");
						}
					}
				}
			}
		});
	}
	
	/**
	 * Finds the stored row by conversation id and current user id, or builds a new one copying
	 * both parties from mConversation. Its time becomes the conversation's last message time, or
	 * the current time when that time is null.
	 */
	private void saveConversationIfNeed(AVIMConversation conversation)
	{
		List<Conversation> conversations = DataSupport.where("conversationId = ? and userId = ?", conversation.getConversationId(), String.valueOf(mUser.getUserId())).find(Conversation.class);
		if(conversations != null && !conversations.isEmpty())
		{
			Conversation c = conversations.get(0);
			Date date = conversation.getLastMessageAt();
			if(date == null)
			{
				c.setTime(System.currentTimeMillis());
			}
			else
			{
				c.setTime(date.getTime());
			}
			// mCurrentConversation changes only when save() returns true; after a failed save it
			// keeps its previous value, which may be null, and the send callbacks then skip the
			// row update.
			if(c.save())
			{
				mCurrentConversation = c;
			}
		}
		else
		{
			// The new row copies both parties' number, avatar and nickname from mConversation, and
			// takes the conversation id from the remote conversation.
			Conversation c = new Conversation();
			c.setUserId(mUser.getUserId());
			c.setFromNumber(mConversation.getFromNumber());
			c.setFromAvatar(mConversation.getFromAvatar());
			c.setFromNickName(mConversation.getFromNickName());
			c.setToNumber(mConversation.getToNumber());
			c.setToAvatar(mConversation.getToAvatar());
			c.setToNickName(mConversation.getToNickName());
			c.setConversationId(conversation.getConversationId());
			Date date = conversation.getLastMessageAt();
			if(date == null)
			{
				c.setTime(System.currentTimeMillis());
			}
			else
			{
				c.setTime(date.getTime());
			}
			if(c.save())
			{
				mCurrentConversation = c;
			}
		}
	}
	
}
