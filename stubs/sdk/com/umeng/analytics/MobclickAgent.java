package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (the SDK is not available here). The real one
 * reports each screen's sessions to Umeng's cloud; there is no such service here, so the calls
 * do nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
