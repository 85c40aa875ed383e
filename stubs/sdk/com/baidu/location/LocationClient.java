package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, the device's position (the SDK and a
 * positioning device are not available here). The position is taken from the Java system property
 * "zhantu.location" ("latitude,longitude", bd09ll), read at each start(); without it the device
 * stands at 39.915,116.404. Like the real client it reports on the main thread after start():
 * once, or every scan span (at least 1000 ms) while started and someone listens.
 */
public class LocationClient {
	public static final String LOCATION_PROPERTY = "zhantu.location";
	static final String DEFAULT_LOCATION = "39.915,116.404";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private BDLocation mLocation;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted)
				return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
				l.onReceiveLocation(mLocation);
			if (mStarted && mOption.mScanSpan >= 1000 && !mListeners.isEmpty())
				mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
		mLocation = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		mStarted = true;
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
