package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, the map service behind a MapView (the SDK is not
 * available here): keeps the overlays, the info window and the user's position, has its MapView
 * draw them, and hands marker taps to the marker listener.
 */
public class BaiduMap {
	private final MapView mView;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	InfoWindow mInfoWindow;
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	private OnMarkerClickListener mMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mView.refresh();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		mView.refresh();
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mView.refresh();
	}

	void onMarkerTapped(Marker marker) {
		if (mMarkerClickListener != null)
			mMarkerClickListener.onMarkerClick(marker);
	}
}
