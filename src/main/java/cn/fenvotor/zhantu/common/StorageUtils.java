/*
 * Resolves where downloaded files live: under <external storage root>/AppConst.APP_NAME/<folder>
 * when external storage is mounted, otherwise under <app cache directory>/<folder>. getFolderPath
 * creates those folders. isDownloaded and getLocalPath rebuild the same location, append a file
 * name derived from the URL by KeyGenerator.getKeyFromURL, and test whether that file exists.
 */
package cn.fenvotor.zhantu.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/***
	 * 获取或创建目录
	 * @param context
	 * @param folder
	 */
	public static String getFolderPath(Context context, String folder) {
		String path = null;
		try {
			File dir = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Storage state is checked on every call, so the same folder can resolve to a
				// different root if the mount state changes between calls.
				path = Environment.getExternalStorageDirectory().getCanonicalPath()
						.toString()+ File.separator + AppConst.APP_NAME;
				dir = new File(path);
			} else {
				dir = context.getCacheDir();
			}
			if (!dir.exists()) {
				// mkdir makes a single level, which is why the parent is created before the
				// subfolder below; the path is returned whether or not mkdir succeeded.
				dir.mkdir();
			}
			path = dir.getAbsolutePath() + File.separator +folder;
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null signals an exception, for example when the canonical path cannot be resolved.
			path = null;
		}
		return path;
	}
	
	/**
	 * 文件是否已经下载
	 * @param context
	 * @param folder
	 * @param fileUrl
	 */
	public static boolean isDownloaded(Context context, String folder, String fileUrl) {
		boolean result = false;
		// Null or empty arguments return false without touching storage.
		if (folder == null || folder.isEmpty() || fileUrl == null || fileUrl.isEmpty())
			return false;
		String filename = KeyGenerator.getKeyFromURL(fileUrl);
		String filePath;
		File file;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath().toString()
						+ File.separator + AppConst.APP_NAME + File.separator
						+ folder + File.separator + filename;
				file = new File(filePath);
			} else {
				filePath = context.getCacheDir().getAbsolutePath()
						+ File.separator + folder + File.separator
						+ filename;
				file = new File(filePath);
			}
			if (file.exists())
				result = true;
			else 
				result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取存储地址,若没有下载到本地则返回null
	 * @param context
	 * @param folder 文件根路径
	 * @param fileUrl 文件url地址，转为此文件名称的
	 * @return 本地文件路径
	 */
	public static String getLocalPath(Context context, String folder, String fileUrl) {
		if (folder == null || folder.isEmpty() || fileUrl == null || fileUrl.isEmpty())
			return null;
		String filename = KeyGenerator.getKeyFromURL(fileUrl);
		String filePath = null;
		File file;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filePath = Environment.getExternalStorageDirectory().getCanonicalPath().toString() 
						+ File.separator + AppConst.APP_NAME + File.separator
						+ folder + File.separator + filename;
				file = new File(filePath);
			} else {
				filePath = context.getCacheDir().getAbsolutePath()
						+ File.separator + folder + File.separator
						+ filename;
				file = new File(filePath);
			}
			// An existing file keeps the built path; a missing one turns it into null, so callers
			// can treat null as not downloaded.
			if (!file.exists())
				filePath = null;
		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}
}
