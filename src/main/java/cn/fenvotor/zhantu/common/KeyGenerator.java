/*
 * Hashes a download url into a fixed 32-character name, so the same url always maps to the same
 * cache file.
 */
package cn.fenvotor.zhantu.common;

import java.security.MessageDigest;

/**
 * 由下载地址生成本地缓存文件名（FileManageService保存与StorageUtils查找使用同一规则）
 */
public class KeyGenerator {

	/**
	 * @param url 文件下载地址
	 * @return 地址UTF-8字节的MD5（32位小写十六进制）
	 */
	public static String getKeyFromURL(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// MD5和UTF-8在所有平台上都可用
			throw new RuntimeException(e);
		}
	}
}
