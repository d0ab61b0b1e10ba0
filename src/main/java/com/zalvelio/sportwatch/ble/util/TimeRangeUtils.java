/*
 * Validates time-of-day ranges and date strings for settings. Range checks need both ends inside
 * the clock and on the same day, while date checks only test whether the formatter can parse the
 * text.
 */
package com.zalvelio.sportwatch.ble.util;

import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.action.bpm.entity.TimeRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class TimeRangeUtils {

	private static boolean isValidTime(final TimeRange range) {
		// Hours must be 0 to 23 and minutes 0 to 59.
		return range.getHour() >= 0 && range.getHour() <= 23 && range.getMin() >= 0 && range.getMin() <= 59;
	}

	/**
	 * 判断起始时间和结束时间是否合理
	 */
	public static boolean isValidRange(final TimeRange start, final TimeRange end) {
		if (start == null || end == null) {
			return false;
		}
		if (!isValidTime(start) || !isValidTime(end)) {
			return false;
		}
		// Only 00:00 to 00:00 is rejected here. Other equal pairs such as 08:30 to 08:30 pass.
		if (start.getHour() == end.getHour() && start.getHour() == 0 && start.getMin() == 0 && start.getMin() == end.getMin()) {
			return false;
		}
		// An overnight range such as 22:00 to 06:00 fails, because start may not come after end.
		if (start.getHour() > end.getHour()) {
			return false;
		}
		if (start.getHour() == end.getHour() && start.getMin() > end.getMin()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断日期合理性
	 */
	public static boolean isValidDate(String dateValue, String format) {
		if (TextUtils.isEmpty(dateValue)) {
			return false;
		}
		boolean isValidDate = false;
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over instead of failing. A bad pattern throws IllegalArgumentException, which is not
		// caught.
		SimpleDateFormat sdf = ByteUtils2.createDateFormat(format);
		try {
			sdf.parse(dateValue);
			isValidDate = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isValidDate;
	}
}
