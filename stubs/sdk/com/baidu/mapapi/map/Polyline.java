package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's Polyline (the SDK is not available here):
 * a line on the map, made by addOverlay from PolylineOptions.
 */
public class Polyline extends Overlay {
	final List<LatLng> mPoints;
	final int mColor;
	final int mWidth;

	Polyline(List<LatLng> points, int color, int width) {
		mPoints = points;
		mColor = color;
		mWidth = width;
	}
}
