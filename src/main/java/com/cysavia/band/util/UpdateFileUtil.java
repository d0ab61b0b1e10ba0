/*
 * Locates downloaded firmware by file name in the cache download folder and gives its length or an
 * open stream.
 */
package com.cysavia.band.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 已下载的固件文件
 */
public class UpdateFileUtil {

	public static long getFileLen(Context context, String fileName) {
		// File.length returns 0 for a missing file, so zero does not tell absent from empty.
		return new File(AppConfig.getCacheDownloadDir(context), fileName).length();
	}

	public static FileInputStream openUpgradeFile(Context context, String fileName) throws IOException {
		// The caller owns the stream and must close it; a missing file throws
		// FileNotFoundException.
		return new FileInputStream(new File(AppConfig.getCacheDownloadDir(context), fileName));
	}
}
