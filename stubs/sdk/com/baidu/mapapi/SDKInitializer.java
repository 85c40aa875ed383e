package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not available here).
 * The real one loads the native map engine and checks the API key; the stand-in map classes
 * need no set-up, so this does nothing.
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
