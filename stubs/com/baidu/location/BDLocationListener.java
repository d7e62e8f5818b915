package com.baidu.location;

/*
 * Stand-in for Baidu location's BDLocationListener: gets the fixes a LocationClient reports.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
