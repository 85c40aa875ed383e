package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK is not available here):
 * receives the position fixes of a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
