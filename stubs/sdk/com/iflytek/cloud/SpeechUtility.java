package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's SpeechUtility (the SDK is not available here).
 * The real one registers the app id ("appid=...") with the iFlytek cloud; there is no cloud
 * here, so this one only marks the SDK as set up.
 */
public class SpeechUtility {
	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility();
		return sUtility;
	}

	public static SpeechUtility getUtility() {
		return sUtility;
	}
}
