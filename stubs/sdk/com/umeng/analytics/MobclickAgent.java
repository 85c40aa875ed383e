package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK is not available here): the page
 * start/end reports that screens send from onResume/onPause. There is no analytics service to
 * report to, so they record nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
