package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Stand-in for the Umeng social SDK's UMSocialService (the SDK is not available here). The real
 * one posts the share content to the chosen platform's client or web API; there are none here,
 * so a share is written to the log under the controller's descriptor and reported to the
 * caller's listener as completed.
 */
public class UMSocialService {
	private final String descriptor;
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		Log.i(descriptor, platform + ": " + shareContent);
		if (listener != null) {
			listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
		}
	}
}
