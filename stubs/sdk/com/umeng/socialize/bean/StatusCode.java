package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's StatusCode (the SDK is not available here): the result
 * code a share listener gets for a completed share.
 */
public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
}
