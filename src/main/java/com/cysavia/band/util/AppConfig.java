/*
 * Resolves the download folder under the cache directory, calling mkdirs each time and ignoring
 * its result.
 */
package com.cysavia.band.util;

import android.content.Context;

import java.io.File;

public class AppConfig {

	/**
	 * 同步数据文件与固件文件的目录（不存在则创建）
	 */
	public static String getCacheDownloadDir(Context context) {
		File dir = new File(context.getCacheDir(), "download");
		dir.mkdirs();
		return dir.getPath();
	}
}
