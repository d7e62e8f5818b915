/*
 * Stand-in for Umeng's PushAgent: no push service here, so enabling it does nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent sInstance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return sInstance;
	}

	/**
	 * Does nothing here, unlike Umeng's PushAgent, whose enable turns on push delivery.
	 */
	public void enable() {
	}
}
