package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's ErrorCode (the SDK is not available here):
 * the result codes of its calls.
 */
public class ErrorCode {
	public static final int SUCCESS = 0;
	/** The stand-in's code for a service used before SpeechUtility.createUtility. */
	public static final int ERROR_NOT_INIT = 21001;
}
