/*
 * Stand-in for LeanCloud IM's AVIMConversationQuery: finds the in-process service's
 * conversations the client is a member of.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {

	private final AVIMClient mClient;
	private int mLimit = Integer.MAX_VALUE;

	AVIMConversationQuery(AVIMClient client) {
		mClient = client;
	}

	public void limit(int limit) {
		mLimit = limit;
	}

	// nothing is cached: every policy reads the service
	public void setQueryPolicy(AVQuery.CachePolicy policy) {
	}

	public void findInBackground(final AVIMConversationQueryCallback callback) {
		final List<AVIMConversation> conversations = new ArrayList<AVIMConversation>();
		for (AVIMConversation c : AVIMConversation.sConversations.values()) {
			if (conversations.size() < mLimit && c.mMembers.contains(mClient.mClientId)) {
				conversations.add(AVIMConversation.get(mClient, c.getConversationId()));
			}
		}
		AVIMClient.post(new Runnable() {

			@Override
			public void run() {
				callback.done(conversations, null);
			}
		});
	}
}
