/*
 * Stand-in for LeanCloud IM's AVIMMessage: the base of the messages; the in-process service
 * fills in the id, conversation, sender and time when it is sent.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

	String mMessageId;
	String mConversationId;
	String mFrom;
	long mTimestamp;

	public String getMessageId() {
		return mMessageId;
	}

	public String getConversationId() {
		return mConversationId;
	}

	public String getFrom() {
		return mFrom;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
}
