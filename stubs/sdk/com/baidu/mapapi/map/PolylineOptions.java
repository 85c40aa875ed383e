package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolylineOptions (the SDK is not available here):
 * a line through points, with its colour and width in pixels.
 */
public class PolylineOptions extends OverlayOptions {
	List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xFF0000FF;
	int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(mPoints, mColor, mWidth);
	}
}
