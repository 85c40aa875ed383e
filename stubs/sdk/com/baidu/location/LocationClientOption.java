package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not available here):
 * the options of a LocationClient. Only the scan span changes what the stand-in client does.
 */
public class LocationClientOption {
	boolean mOpenGps;
	String mCoorType = "bd09ll";
	/** Milliseconds between fixes; below 1000 the client reports a single fix. */
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
