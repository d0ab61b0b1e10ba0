/*
 * Formats today's date, shifted by whole days, as an eight-digit string that is compared with
 * dates decoded from band packets.
 */
package com.yc.pedometer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class CalendarUtils {
	/**
	 * 今天加 offset 天的日期，如 20170731
	 */
	public static String getCalendar(int offset) {
		Calendar calendar = Calendar.getInstance();
		// Uses the phone's default time zone and rolls across month and year ends, so -1 on 1
		// March gives the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
	}
}
