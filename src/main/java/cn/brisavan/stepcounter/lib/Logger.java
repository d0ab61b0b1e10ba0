/*
 * Wraps android.util.Log so that every call is silent unless the static sIsDebug flag, false by
 * default, has been set to true. One-argument forms log under the fixed tag Logger; two-argument
 * forms use the caller's tag.
 */
package cn.brisavan.stepcounter.lib;

import android.text.TextUtils;
import android.util.Log;

class Logger {

	public static boolean sIsDebug = false;

	private static final String TAG = "Logger";

	public static void v(String msg) {
		if ( sIsDebug )
			Log.v(TAG, msg);
	}
	
	public static void v(String tag, String msg) {
		if ( sIsDebug )
			Log.v(tag, msg);
	}
	
	public static void d(String msg) {
		if ( sIsDebug )
			Log.d(TAG, msg);
	}
	
	public static void i(String msg) {
		if ( sIsDebug )
			Log.i(TAG, msg);
	}
	
	public static void i(String tag, String msg) {
		if ( sIsDebug )
			Log.i(tag, msg);
	}
	
	public static void w(String msg) {
		if ( sIsDebug )
			Log.w(TAG, msg);
	}
	
	public static void w(String tag, String msg) {
		if ( sIsDebug )
			Log.w(tag, msg);
	}
	
	public static void e(String msg) {
		if ( sIsDebug )
			Log.e(TAG, msg);
	}
	
	public static void e(String tag, String msg) {
		if ( sIsDebug )
			Log.e(tag, msg);
	}

	/**
	 * Unlike the other methods, this one also skips empty messages and falls back to the fixed tag
	 * when the given tag is null or empty.
	 */
	public static void d(String tag, String msg) {
		if ( !TextUtils.isEmpty(msg) && sIsDebug ) {
			if ( TextUtils.isEmpty(tag) ) {
				tag = TAG;
			}
			Log.d(tag, msg);
		}
	}
}
