package com.app.tanklib.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tells whether a text is a real date in a given pattern.
 */
public class JudgeDate {

	/**
	 * True only when the whole text parses strictly, so "2019-02-30" or "2019-1" fail.
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Without this, "2019-02-30" would roll over into March and pass.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// parse stops early on trailing text instead of failing, so the index check catches
		// "2019-01-01x".
		return format.parse(date, position) != null && position.getIndex() == date.length();
	}
}
