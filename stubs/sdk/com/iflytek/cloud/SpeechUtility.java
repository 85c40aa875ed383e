package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's SpeechUtility (the SDK is not available here).
 * The real one registers the app id with the iFlytek cloud; this one keeps the parameters
 * ("appid=...") it was created with.
 */
public class SpeechUtility {
	private static SpeechUtility sUtility;

	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility(params);
		return sUtility;
	}

	public static SpeechUtility getUtility() {
		return sUtility;
	}
}
