package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError (the SDK is not available here):
 * the error a service reports, with its ErrorCode.
 */
public class SpeechError {
	private final int mErrorCode;

	SpeechError(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
