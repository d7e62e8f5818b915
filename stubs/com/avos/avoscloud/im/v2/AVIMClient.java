/*
 * Stand-in for LeanCloud IM's AVIMClient, with the service itself kept in this process: one
 * client per id (the app uses the user's mobile); messages reach the clients that are open.
 * Every callback runs on the main thread after the call returns.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {

	// the service's clients by id
	static final Map<String, AVIMClient> sClients = new HashMap<String, AVIMClient>();

	final String mClientId;
	boolean mOpen;

	private AVIMClient(String clientId) {
		mClientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = sClients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			sClients.put(clientId, client);
		}
		return client;
	}

	// every query reads the service: there is no cache to turn off
	public static void setMessageQueryCacheEnable(boolean enable) {
	}

	public void open(final AVIMClientCallback callback) {
		// Open and close never fail and never reach a server: they only set the flag and report a
		// null error. LeanCloud's open connects to its service and can fail.
		mOpen = true;
		post(new Runnable() {

			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	public void close(final AVIMClientCallback callback) {
		mOpen = false;
		post(new Runnable() {

			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery(this);
	}

	/** Never null: an id the service doesn't know gives an empty conversation that takes no messages. */
	public AVIMConversation getConversation(String conversationId) {
		return AVIMConversation.get(this, conversationId);
	}

	/** The creator joins the members. The name, isTransient and isUnique change nothing here. */
	public void createConversation(List<String> members, String name, Map<String, Object> attributes,
			boolean isTransient, boolean isUnique, final AVIMConversationCreatedCallback callback) {
		List<String> allMembers = new ArrayList<String>(members);
		if (!allMembers.contains(mClientId)) {
			allMembers.add(mClientId);
		}
		final AVIMConversation conversation = new AVIMConversation(this, UUID.randomUUID().toString(), allMembers,
				new HashMap<String, Object>(attributes), new ArrayList<AVIMMessage>());
		AVIMConversation.sConversations.put(conversation.getConversationId(), conversation);
		post(new Runnable() {

			@Override
			public void run() {
				callback.done(conversation, null);
			}
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
