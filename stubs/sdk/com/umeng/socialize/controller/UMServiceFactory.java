package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's UMServiceFactory (the SDK is not available here): hands out
 * the share controller named by the descriptor.
 */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
