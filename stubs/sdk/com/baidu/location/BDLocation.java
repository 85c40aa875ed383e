package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not available here):
 * one position fix, bd09ll coordinates.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
