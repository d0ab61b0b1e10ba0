/*
 * Sends each info or error message to Android logcat and also appends it to ota.log in the Ota
 * folder under LogUtil's log path, so both calls share one file. Every file line carries a
 * local-time stamp and the tag.
 */
package com.solmeza.multi.dfu.utils;

import android.util.Log;

import com.solmeza.multi.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DFULog {
	
	private static final String FILE_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";
	
	public static final String OTAPath = LogUtil.LOG_PATH + "/Ota";
	public static final String OTALog = "ota.log";

	public static void i(String tag, String message) {
		Log.i(tag, message);
		writeToFile(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
		writeToFile(tag, message);
	}

	private static void writeToFile(String tag, String m) {
		String str = "    [" + getLogTimeString() + "]        [" + tag
				+ "]    " + m;
		LogUtil.writeLogInfotoFile(OTAPath, str, OTALog);
	}

	/**
	 * Builds a new SimpleDateFormat on every call because that class is not thread-safe. The
	 * method is also synchronized, so concurrent loggers take turns.
	 */
	private static synchronized String getLogTimeString() {
		Date now = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(
				FILE_TIMESTAMP_PATTERN, Locale.getDefault());
		return formatter.format(now);
	}
}
