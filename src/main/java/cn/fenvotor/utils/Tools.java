/*
 * Checks whether a string is a mainland China mobile number, using one precompiled pattern shared
 * by every call.
 */
package cn.fenvotor.utils;

import java.util.regex.Pattern;

public class Tools {
	// 中国大陆手机号：1开头的11位数字，第二位3-9
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码
	 * @param phone 手机号（不含+86等前缀和空格）
	 * @return null或格式不符时返回false
	 */
	public static boolean isMobile(String phone) {
		if (phone == null)
			return false;
		return MOBILE_PATTERN.matcher(phone).matches();
	}
}
