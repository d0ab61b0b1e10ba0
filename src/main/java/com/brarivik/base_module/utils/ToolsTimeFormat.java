/*
 * Formats dates with a caller-given pattern (a null date gives an empty string) and formats
 * seconds as clock text.
 */
package com.brarivik.base_module.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class ToolsTimeFormat {

	public static String convertDateToString(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 秒数转为 时:分:秒，如 3725 → 01:02:05
	 */
	public static String secToTime(int time) {
		// Zero and negatives give all zeros; hours do not wrap, so 90000 gives "25:00:00".
		if (time <= 0) {
			return "00:00:00";
		}
		return String.format(Locale.CHINA, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
	}
}
