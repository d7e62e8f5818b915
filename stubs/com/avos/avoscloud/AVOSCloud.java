/*
 * Stand-in for LeanCloud's AVOSCloud: the IM service here lives in this process (see
 * im.v2.AVIMClient), so there is no account to set up.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	/**
	 * Ignores the id and key; LeanCloud's initialize configures the SDK with them.
	 */
	public static void initialize(Context context, String appId, String appKey) {
	}
}
