/*
 * Stand-in for LeanCloud IM's AVIMTextMessage: a message holding a text.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class AVIMTextMessage extends AVIMMessage {

	private String mText;

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}
}
