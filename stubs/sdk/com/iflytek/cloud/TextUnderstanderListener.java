package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's TextUnderstanderListener (the SDK is not available
 * here): receives a TextUnderstander's answer or error.
 */
public interface TextUnderstanderListener {
	void onResult(UnderstanderResult result);

	void onError(SpeechError error);
}
