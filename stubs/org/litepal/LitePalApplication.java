/*
 * Stand-in for LitePal's LitePalApplication: the app's Application base; it keeps the
 * application context for DataSupport's database.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	/**
	 * Gives null until onCreate has run, unlike LitePal, which sets the context earlier and throws
	 * when it is missing.
	 */
	public static Context getContext() {
		return sContext;
	}
}
