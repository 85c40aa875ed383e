package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's PoiInfo (the SDK is not available here):
 * a place, with its name, street address, city and position.
 */
public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
