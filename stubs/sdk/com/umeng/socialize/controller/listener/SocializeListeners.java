package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's SocializeListeners (the SDK is not available here): the
 * listener a share reports its result to.
 */
public class SocializeListeners {
	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
