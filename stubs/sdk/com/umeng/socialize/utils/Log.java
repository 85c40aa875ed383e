package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's Log helper (the SDK is not available here):
 * writes to the Android log.
 */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
