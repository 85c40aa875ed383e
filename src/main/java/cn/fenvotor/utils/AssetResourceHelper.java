/*
 * Reads a bundled asset as text through the same UTF-8 stream reader used for HTTP replies. It
 * returns null instead of throwing when the asset is missing or cannot be read.
 */
package cn.fenvotor.utils;

import android.content.Context;

import java.io.InputStream;

public class AssetResourceHelper {

	/**
	 * 读取assets下的文本文件（UTF-8），如 "json/city.json"；各行直接相连（Json不受影响）
	 * @return 文件内容，读取失败返回null
	 */
	public static String getJsonFromAssets(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			return HttpRestfulClient.getUTF8ContentFromInputStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
