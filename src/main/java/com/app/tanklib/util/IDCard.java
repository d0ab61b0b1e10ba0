package com.app.tanklib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Resident identity card numbers (GB 11643): 18 characters, or the older 15 digits whose year has
 * two digits and which have no check character.
 */
public class IDCard {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	private static final Set<String> AREAS = new HashSet<String>(Arrays.asList(
			"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
			"65", "71", "81", "82", "91"));

	/**
	 * Checks a number: "" when it is valid, else the reason it is not.
	 */
	public static String IDCardValidate(String id) {
		if (id == null || (id.length() != 15 && id.length() != 18)) {
			return "身份证号码长度应为15位或18位";
		}
		// An 18-character number may end in X, so only its first 17 characters must be digits.
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+")) {
			return "身份证号码除最后一位外都应为数字";
		}
		// Only the first two digits are checked against the known region prefixes.
		if (!AREAS.contains(id.substring(0, 2))) {
			return "身份证号码地区编码错误";
		}
		// Strict parsing rejects impossible dates such as the 30th of February; a future date
		// fails too.
		Date birthday = parseBirthday(id);
		if (birthday == null || birthday.after(new Date())) {
			return "身份证号码中的出生日期无效";
		}
		// A lower-case x is accepted as the check character X.
		if (id.length() == 18 && Character.toUpperCase(id.charAt(17)) != checkCode(body)) {
			return "身份证号码校验位错误";
		}
		// Valid numbers give the empty string, never null.
		return "";
	}

	/**
	 * The birthday as "yyyy-MM-dd"; a 15-digit number is taken as born in the 1900s.
	 */
	public static String getBirthDay(String id) {
		// There is no validation here: pass only a number IDCardValidate accepted, or substring
		// may throw.
		String date = birthdayDigits(id);
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * "男" when the sequence digit (the 17th, or the 15th of an old number) is odd, else "女".
	 */
	public static String getSex(String id) {
		// For 18 characters this reads index 16, for 15 digits index 14; both are the last
		// sequence digit.
		int digit = id.charAt(id.length() == 18 ? 16 : 14) - '0';
		return digit % 2 == 1 ? "男" : "女";
	}

	/**
	 * Whole years of age today.
	 */
	public static int getAge(String id) {
		String date = birthdayDigits(id);
		Calendar now = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		int age = now.get(Calendar.YEAR) - year;
		// Calendar.MONTH counts from 0, hence the +1.
		int nowMonth = now.get(Calendar.MONTH) + 1;
		// A birthday not yet reached this year takes one off: born 2000-06-15, on 2024-06-14 the
		// age is 23.
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	/**
	 * Weighted sum of the 17 digits, taken mod 11, indexes CHECK_CODES.
	 */
	private static char checkCode(String body17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body17.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11];
	}

	private static String birthdayDigits(String id) {
		// A 15-digit number holds yyMMdd at 6 to 11; prefixing "19" places it in 1900 to 1999.
		return id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
	}

	private static Date parseBirthday(String id) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(birthdayDigits(id));
		} catch (ParseException e) {
			return null;
		}
	}
}
