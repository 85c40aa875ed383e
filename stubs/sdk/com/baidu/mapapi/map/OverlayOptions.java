package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not available here):
 * the description of something to put on the map with BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
