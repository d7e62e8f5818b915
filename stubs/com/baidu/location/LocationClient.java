/*
 * Stand-in for Baidu location's LocationClient, the device's locator: start() reports one fix to
 * the listeners on the main thread, taken from the system properties location.city,
 * location.latitude, location.longitude and location.type (a BDLocation.Type* value), by default
 * 成都市 at 30.657, 104.066 by network.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	/**
	 * The context is ignored in this stub, unlike the Baidu client, which works through it.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = new BDLocation(
						Integer.parseInt(System.getProperty("location.type", String.valueOf(BDLocation.TypeNetWorkLocation))),
						System.getProperty("location.city", "成都市"),
						Double.parseDouble(System.getProperty("location.latitude", "30.657")),
						Double.parseDouble(System.getProperty("location.longitude", "104.066")));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
