package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not available here):
 * the options of a LocationClient. Only the scan span changes what the stand-in client does.
 */
public class LocationClientOption {
	/** Milliseconds between fixes; below 1000 the client reports a single fix. */
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/** The stand-in's positions are bd09ll, the type the app asks for. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
