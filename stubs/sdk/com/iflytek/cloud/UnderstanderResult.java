package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's UnderstanderResult (the SDK is not available here):
 * the understanding of a text, as JSON.
 */
public class UnderstanderResult {
	private final String mResult;

	UnderstanderResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
