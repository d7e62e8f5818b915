/*
 * Stand-in for LeanCloud IM's AVIMMessageHandler: gets the messages the in-process service
 * delivers to an open client. The service sends no receipts, so onMessageReceipt is never called.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

	public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	}

	public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	}
}
