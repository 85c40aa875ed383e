package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's InitListener (the SDK is not available here):
 * told when a service is ready, with an ErrorCode.
 */
public interface InitListener {
	void onInit(int code);
}
