package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not available here):
 * something BaiduMap keeps and the MapView stand-in draws.
 */
public abstract class Overlay {
}
