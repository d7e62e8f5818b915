/*
 * Stand-in for LeanCloud IM's AVIMConversation: a conversation of the in-process service, as one
 * client sees it. Every client's copy shares the members, attributes and message history.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {

	// the service's conversations by id
	static final Map<String, AVIMConversation> sConversations = new LinkedHashMap<String, AVIMConversation>();

	private final AVIMClient mClient;
	private final String mConversationId;
	final List<String> mMembers;
	private final Map<String, Object> mAttributes;
	private final List<AVIMMessage> mMessages;

	AVIMConversation(AVIMClient client, String conversationId, List<String> members,
			Map<String, Object> attributes, List<AVIMMessage> messages) {
		mClient = client;
		mConversationId = conversationId;
		mMembers = members;
		mAttributes = attributes;
		mMessages = messages;
	}

	static AVIMConversation get(AVIMClient client, String conversationId) {
		AVIMConversation c = sConversations.get(conversationId);
		if (c == null) {
			return new AVIMConversation(client, conversationId, new ArrayList<String>(),
					new HashMap<String, Object>(), new ArrayList<AVIMMessage>());
		}
		return new AVIMConversation(client, conversationId, c.mMembers, c.mAttributes, c.mMessages);
	}

	public String getConversationId() {
		return mConversationId;
	}

	public Object getAttribute(String key) {
		return mAttributes.get(key);
	}

	public Date getLastMessageAt() {
		return mMessages.isEmpty() ? null : new Date(mMessages.get(mMessages.size() - 1).mTimestamp);
	}

	/** Stores the message, then hands it to the handlers for every other member whose client is open. */
	public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
		if (!sConversations.containsKey(mConversationId) || !mMembers.contains(mClient.mClientId)) {
			AVIMClient.post(new Runnable() {

				@Override
				public void run() {
					callback.done(new AVIMException("会话不存在"));
				}
			});
			return;
		}
		message.mMessageId = UUID.randomUUID().toString();
		message.mConversationId = mConversationId;
		message.mFrom = mClient.mClientId;
		message.mTimestamp = System.currentTimeMillis();
		mMessages.add(message);
		AVIMClient.post(new Runnable() {

			@Override
			public void run() {
				callback.done(null);
				for (String member : new ArrayList<String>(mMembers)) {
					AVIMClient client = AVIMClient.sClients.get(member);
					// Only members whose client is open at this moment get the message. A closed
					// member is never handed it later, unlike LeanCloud, which delivers offline
					// messages at the next login.
					if (!member.equals(message.mFrom) && client != null && client.mOpen) {
						AVIMMessageManager.deliver(message, get(client, mConversationId), client);
					}
				}
			}
		});
	}

	/** The latest limit messages, oldest first. */
	public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
		reply(mMessages.size(), limit, callback);
	}

	/** Up to limit messages before the given one (found by id, else by time), oldest first. */
	public void queryMessages(String msgId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
		int end = 0;
		while (end < mMessages.size() && mMessages.get(end).mTimestamp < timestamp) {
			end++;
		}
		for (int i = 0; i < mMessages.size(); i++) {
			if (mMessages.get(i).mMessageId.equals(msgId)) {
				end = i;
			}
		}
		reply(end, limit, callback);
	}

	private void reply(int end, int limit, final AVIMMessagesQueryCallback callback) {
		final List<AVIMMessage> messages = new ArrayList<AVIMMessage>(mMessages.subList(Math.max(0, end - limit), end));
		AVIMClient.post(new Runnable() {

			@Override
			public void run() {
				callback.done(messages, null);
			}
		});
	}

	/** The newest message, or null. */
	public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
		final AVIMMessage message = mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
		AVIMClient.post(new Runnable() {

			@Override
			public void run() {
				callback.done(message, null);
			}
		});
	}
}
