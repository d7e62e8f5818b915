/*
 * Stand-in for Baidu map's SDKInitializer: the app shows no map, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
