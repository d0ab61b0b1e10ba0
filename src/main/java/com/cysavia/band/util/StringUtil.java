/*
 * Emptiness, cleanup and format checks for strings.
 */
package com.cysavia.band.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 设备传来的版本字符串：去掉不可见字符与首尾空白
	 */
	public static String getSpecString(String str) {
		// Strips ASCII control characters such as NUL padding before trimming; null becomes an
		// empty string.
		return str == null ? "" : str.replaceAll("[\\x00-\\x1F\\x7F]", "").trim();
	}

	/**
	 * 是否为 XX:XX:XX:XX:XX:XX 形式的蓝牙地址
	 */
	public static boolean isMacAddress(String str) {
		return str != null && str.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}
}
