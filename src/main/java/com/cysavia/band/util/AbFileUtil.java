/*
 * Downloads a URL into the app's cache download folder, blocking the calling thread, and reports 0
 * on success or -1 on any failure.
 */
package com.cysavia.band.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbFileUtil {

	/**
	 * 下载文件到下载目录（在调用线程上进行）
	 * 
	 * @param useCached
	 *            已下载过则不再下载
	 * @return 0 成功，-1 失败
	 */
	public static int downloadUpdateFile(String url, String fileName, Context context, boolean useCached) {
		File file = new File(AppConfig.getCacheDownloadDir(context), fileName);
		if (useCached && file.exists()) {
			return 0;
		}
		// Data goes to a .part file and is renamed only after a complete read, so a half-finished
		// download never sits under the final name where useCached would accept it.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns -1 before the .part file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file) ? 0 : -1;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the partial file is removed; an earlier file under the final name stays in
			// place.
			part.delete();
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
