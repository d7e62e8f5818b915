/*
 * Stand-in for LeanCloud IM's AVIMException: the error a callback gets when the in-process
 * service refuses a call.
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

	/**
	 * Only a message here; LeanCloud's AVIMException also carries an error code.
	 */
	AVIMException(String message) {
		super(message);
	}
}
