/*
 * Two separate switches control output. info and error write to the Android log and to stdout when
 * consoleEnabled is set, while logInfo and logError write only to the Android log when logEnabled
 * is set.
 */
package com.zalvelio.sportwatch.ble.util;

import android.util.Log;

public final class Logger2 {

	private static boolean logEnabled = true;

	/**
	 * This class has no setter for consoleEnabled, so it stays true.
	 */
	private static boolean consoleEnabled = true;

	public static void info(String info) {
		if (consoleEnabled) {
			Log.i("ezon", info);
			// The stdout copy puts the tag directly before the message, with no separator.
			System.out.println("ezon" + info);
		}
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void error(String info) {
		if (consoleEnabled) {
			Log.e("ezon", info);
			System.out.println("ezon" + info);
		}
	}

	/**
	 * 日志
	 */
	public static void logInfo(String info) {
		if (logEnabled) {
			Log.i("ezon", info);
		}
	}

	/**
	 * 日志
	 */
	public static void logError(String info) {
		if (logEnabled) {
			Log.e("ezon", info);
		}
	}
}
