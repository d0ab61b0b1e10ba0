/*
 * Wraps android.util.Log behind the public isDebug switch: when it is false every method drops its
 * message. The one-argument forms log under the fixed BaseModule tag, and the two-argument forms
 * log under the caller's tag.
 */
package com.brarivik.base_module.utils;

import android.util.Log;

/**
 * Log统一管理类
 */
public class LogUtil {

	private LogUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * This is public and mutable, so any caller can turn logging on or off at runtime for the
	 * whole process.
	 */
	public static boolean isDebug = true;// 是否需要打印日志
	private static final String TAG = "BaseModule";

	// 下面四个是默认tag的函数
	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	// 下面是传入自定义tag的函数
	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(tag, msg);
	}

}
