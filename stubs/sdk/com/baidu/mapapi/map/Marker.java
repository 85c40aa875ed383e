package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker (the SDK is not available here):
 * a marker on the map, made by addOverlay from MarkerOptions.
 */
public class Marker extends Overlay {
	final LatLng mPosition;
	final BitmapDescriptor mIcon;
	private final int mZIndex;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		mPosition = position;
		mIcon = icon;
		mZIndex = zIndex;
	}

	public int getZIndex() {
		return mZIndex;
	}
}
