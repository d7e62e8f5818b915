/*
 * Stand-in for Baidu location's BDLocation: one fix, with its city and coordinates, and how it
 * was got (the Type* constants).
 */
package com.baidu.location;

/**
 * These type codes are numbered 1 to 6 only in this stub; the Baidu SDK uses other values, such as
 * 61 for GPS and 161 for network.
 */
public class BDLocation {

	// got a fix
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	// no fix
	public static final int TypeServerError = 4;
	public static final int TypeNetWorkException = 5;
	public static final int TypeCriteriaException = 6;

	private final int mLocType;
	private final String mCity;
	private final double mLatitude;
	private final double mLongitude;

	BDLocation(int locType, String city, double latitude, double longitude) {
		mLocType = locType;
		mCity = city;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getCity() {
		return mCity;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
