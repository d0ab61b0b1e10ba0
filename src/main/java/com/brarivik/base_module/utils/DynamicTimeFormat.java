/*
 * A SimpleDateFormat whose format method picks a pattern by comparing the date with now in the
 * default calendar, then substitutes the formatted text into mFormat with String.format.
 */
package com.brarivik.base_module.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 刷新时间格式：今天只显示时分，今年显示月日，更早显示年月日，填入给定文字的 %s
 */
public class DynamicTimeFormat extends SimpleDateFormat {

	private final String mFormat;

	public DynamicTimeFormat(String format) {
		super("HH:mm", Locale.CHINA);
		this.mFormat = format;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		// Year is compared first, so the same day-of-year in another year still gets the full
		// date; e.g. "Updated %s" with a time today at 09:05 gives "Updated 09:05".
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "M-d HH:mm";
		} else {
			pattern = "HH:mm";
		}
		String time = new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		return toAppendTo.append(String.format(mFormat, time));
	}
}
