package com.app.tanklib.util;

import java.util.regex.Pattern;

/**
 * String checks used across the screens.
 */
public class StringUtil {

	/**
	 * The whole string must match: exactly 11 digits, with no spaces or country prefix.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Digits must stand on both sides of a point, so ".5", "5." and exponents fail.
	 */
	private static final Pattern NUMERIC = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

	/**
	 * True for null and for the empty string; blanks count as text.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits, the first 1 and the second 3 to 9.
	 */
	public static boolean isMobilPhoneNumber(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/**
	 * A plain decimal number such as "12", "-3" or "36.5".
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * Cuts text longer than limit characters to limit and marks the cut with "..."; null gives "".
	 */
	public static String getTextLimit(String text, int limit) {
		if (text == null) {
			return "";
		}
		if (text.length() <= limit) {
			return text;
		}
		// The result has limit + 3 characters; a negative limit makes substring throw.
		return text.substring(0, limit) + "...";
	}
}
