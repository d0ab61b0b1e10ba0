/*
 * Converts between text, Calendar, Date, epoch seconds held in a double, and a 7-byte time array,
 * all in the default time zone. The shared SimpleDateFormat fields are reached only through
 * parseLocked and formatLocked, which lock on the formatter itself; every other method builds a
 * new formatter per call. Parse failures are printed and swallowed: Calendar results fall back to
 * the current time, Date results to null, and numeric results to 0. Double times are seconds since
 * the epoch, with milliseconds as the fraction, and are turned back into milliseconds by
 * multiplying by 1000 and truncating to long.
 */
package com.cysavia.band.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 *
 */
public class DateUtil {

	/**
	 * Pads to at least two digits, so 3 becomes "03" while 12 stays "12".
	 */
	public static final DecimalFormat DF = new DecimalFormat("00");
	/**
	 * Index 0 is Monday and index 6 is Sunday, in both arrays.
	 */
	public static final String[] weekdayDesc = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	public static final String[] weekdayDescInFlok = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	public static String getCalendarStr(Calendar date) {
		// Calendar.MONTH is zero-based, hence the +1; month index 2 and day 5 give "03" and "05",
		// joined by dots after the year.
		return new StringBuilder().append(date.get(Calendar.YEAR)).append(".").append(DF.format(date.get(Calendar.MONTH) + 1)).append(".")
				.append(DF.format(date.get(Calendar.DAY_OF_MONTH))).toString();
	}

	public static String getYearMonthStr(Calendar date) {
		// Month is not padded here, so month index 0 gives "1月" rather than "01月".
		return new StringBuilder().append(date.get(Calendar.YEAR)).append("年").append(date.get(Calendar.MONTH) + 1).append("月").toString();
	}

	public static String getMonthDayStr(Calendar date) {
		// Neither part is padded, so month index 2 and day 5 give "3.5".
		return new StringBuilder().append(date.get(Calendar.MONTH) + 1).append(".").append(date.get(Calendar.DAY_OF_MONTH)).toString();
	}

	// 自定义日期格式
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These fields and SDF above are shared by all threads, so they are used only through
	 * parseLocked or formatLocked.
	 */
	private static final SimpleDateFormat SDF_YM = new SimpleDateFormat("yyyy年MM月");
	private static final SimpleDateFormat SDF_YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat SDF_YMD_HM2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat SDF_CY_YMD = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat SDF_YMD_CH = new SimpleDateFormat("yyyy年MM月dd日");
	private static final SimpleDateFormat SDF_MD_CH = new SimpleDateFormat("MM月dd日");

	/**
	 * SimpleDateFormat keeps working state in the instance, so callers sharing one formatter take
	 * turns on its monitor; different formatters do not block each other.
	 */
	private static Date parseLocked(SimpleDateFormat f, String s) throws ParseException {
		synchronized (f) {
			return f.parse(s);
		}
	}

	/**
	 * Same locking as parseLocked, for formatting.
	 */
	private static String formatLocked(SimpleDateFormat f, Date d) {
		synchronized (f) {
			return f.format(d);
		}
	}

	/** string 转 Calendar yyyy-MM-dd HH:mm:ss **/
	public static Calendar toCalendar(String dateStr) {
		// On a ParseException cal is left at the current time, so the caller gets a valid-looking
		// Calendar and cannot tell that parsing failed.
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(parseLocked(SDF, dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** string 转 Calendar yyyy年MM月 **/
	public static Calendar toCalendarYM(String dateStr) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(parseLocked(SDF_YM, dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** string 转 Calendar yyyy-MM-dd HH:mm **/
	public static Calendar toCalendarYMD_HM(String dateStr) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(parseLocked(SDF_YMD_HM, dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** string 转 Calendar **/
	public static Calendar toCalendarAll(String dateStr, String pattern) {
		Calendar cal = Calendar.getInstance();
		try {
			// A fresh formatter per call needs no lock; an invalid pattern makes this constructor
			// throw IllegalArgumentException, which is not caught.
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			cal.setTime(dateFormat.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** string 转 Calendar yyyy-MM-dd **/
	public static Calendar toCalendarYMD(String dateStr) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(parseLocked(SDF_YMD, dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** string 转 Date yyyy-MM-dd HH:mm:ss **/
	public static Date toDate(String dateStr) {
		try {
			return parseLocked(SDF, dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure.
		return null;
	}

	public static String getDateFormateYyyyMmDdHhMmSs(Calendar ca) {
		DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormater.format(ca.getTime());

	}

	public static String getDateFormateYyyyMmDd(Calendar ca) {
		// Gives eight digits with no separators, unlike getDateFormatYyyyMmDd, which uses dashes.
		return formatLocked(SDF_CY_YMD, ca.getTime());
	}

	public static String getDateFormateMmDdHhMmSs2(Calendar ca) {
		return formatLocked(SDF_YMD_HM2, ca.getTime());
	}

	public static String getDateFormateYyyyMmDd_ch(Calendar ca) {
		return formatLocked(SDF_YMD_CH, ca.getTime());
	}

	public static String getDateFormateAll(Calendar ca, String pattern) {
		DateFormat dateFormater = new SimpleDateFormat(pattern);
		return dateFormater.format(ca.getTime());

	}

	public static String getDateFormateYyyyMmDdHhMmSsSSS(Calendar ca) {
		DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		return dateFormater.format(ca.getTime());

	}

	public static String getDateFormateYyyyMmDdHhMm(Calendar ca) {
		DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormater.format(ca.getTime());

	}

	public static String getDateFormatYyyyMmDd(Calendar ca) {
		DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormater.format(ca.getTime());

	}

	public static String getDateFormatHhMmSs(Calendar ca) {
		DateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(ca.getTime());
	}

	/**
	 * Date to 时分秒
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateFormatHhMmSs(Date date) {
		DateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(date);
	}

	/** 时间String转 秒 **/
	public static double timeStr2D(String str) {
		// DateFormat.parse need not consume the whole string, so a full "yyyy-MM-dd HH:mm:ss"
		// input also parses here with its seconds ignored; the result is whole minutes, so the
		// fraction is always .0.
		Date date = stringToDate(str, "yyyy-MM-dd HH:mm");
		// A failed parse gives 0, the same value as the epoch itself.
		return date != null ? (date.getTime() / 1000.0) : 0;
	}

	/** 时间String转 秒 **/
	public static double timeStr2D2(String str) {
		Date date = stringToDate(str, "yyyy-MM-dd HH:mm:ss");
		return date != null ? (date.getTime() / 1000.0) : 0;
	}

	/** 当前时间 **/
	public static double currentTime2D() {
		// Keeps the milliseconds as the fraction, e.g. 1500 ms past a second gives .5.
		return new Date().getTime() / 1000.0;
	}

	/**
	 * Each byte is appended as a signed decimal number with no zero padding, in the order
	 * getMyByteCrtTime fills its first four and last three bytes; year_month needs at least 4
	 * entries and hour_min_second at least 3.
	 */
	public static String getMyTimeNew(byte[] year_month, byte[] hour_min_second) {

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(year_month[0]);
		stringBuffer.append(year_month[1]);
		stringBuffer.append("-");
		stringBuffer.append(year_month[2]);
		stringBuffer.append("-");
		stringBuffer.append(year_month[3]);
		stringBuffer.append(" ");
		stringBuffer.append(hour_min_second[0]);
		stringBuffer.append(":");
		stringBuffer.append(hour_min_second[1]);
		stringBuffer.append(":");
		stringBuffer.append(hour_min_second[2]);
		return stringBuffer.toString();
	}

	/** 时间String转 毫秒 **/
	public static long timeStr2L(String str) {
		Date date = stringToDate(str, "yyyy-MM-dd HH:mm:ss");
		// Milliseconds as a long, or 0 when parsing fails.
		return date != null ? date.getTime() : 0;
	}

	/** 时间String加秒数后 转 秒 **/
	public static double timeStrAddSec(String str, int addval) {
		// str must parse in this pattern, because the null returned for bad input is handed to
		// setTime with no fallback to 0; addval 90 moves the result 90.0 seconds later, and a
		// negative value moves it earlier.
		Date date = stringToDate(str, "yyyy-MM-dd HH:mm:ss");
		Calendar wecal = Calendar.getInstance();
		wecal.setTime(date);
		wecal.add(Calendar.SECOND, addval);
		return wecal.getTimeInMillis() / 1000.0;
	}

	/**
	 * 往前或往后的n个月
	 * 
	 * @param num
	 * @param time
	 * @return
	 * @throws ParseException
	 */
	public static double getMonthAgoTime(int num, double time) throws ParseException {
		Calendar endCal = Calendar.getInstance();
		// The cast truncates below one millisecond, e.g. 1.9999 seconds becomes 1999 ms.
		endCal.setTimeInMillis((long) (time * 1000L));
		// Calendar.add clamps the day to the target month's length, so day 31 plus one month into
		// a 30-day month lands on day 30; a negative num goes back.
		endCal.add(Calendar.MONTH, num);
		return endCal.getTimeInMillis() / 1000.0;
	}

	/**
	 * 往前或往后的n天
	 * 
	 * @param num
	 * @param time
	 * @return
	 * @throws ParseException
	 */
	public static double getDaysAgoTime(int num, double time) throws ParseException {
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis((long) (time * 1000L));
		// Adds whole calendar days; a negative num goes back.
		endCal.add(Calendar.DATE, num);
		return endCal.getTimeInMillis() / 1000.0;
	}

	/** 时间double 转 String yyyy-MM-dd HH:mm:ss **/
	public static String timeDouble2Str(double time) {
		Calendar date = Calendar.getInstance();
		// Converts seconds to milliseconds by truncation, then delegates to the dashed full-time
		// formatter.
		date.setTimeInMillis((long) (time * 1000));
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return getDateFormateYyyyMmDdHhMmSs(date);
	}

	/** 时间double 转 String yyyy年MM月dd日 HH:mm **/
	public static String timeDouble2ChineseStr(double time) {
		Calendar date = Calendar.getInstance();
		SimpleDateFormat SDF_YMD_HMS = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// DateFormat.format accepts a Number and reads it as epoch milliseconds.
		return SDF_YMD_HMS.format(Long.valueOf((long) (time * 1000)));
	}

	/** 时间double 转 String **/
	public static String timeDouble2StrAll(double time, String str) {
		// Same conversion as above but with a caller-given pattern.
		Double d = time * 1000;
		long l = d.longValue();
		SimpleDateFormat dateFormat = new SimpleDateFormat(str);
		return dateFormat.format(Long.valueOf(l));
	}

	/** 时间double 转 String HH:mm:ss **/
	public static String timeDouble2HMSStr(double time) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis((long) (time * 1000));
		return getDateFormatHhMmSs(date);
	}

	/**
	 * String转Date
	 * 
	 * @param strDate
	 * @param strFormat
	 * @return
	 */
	public static Date stringToDate(String strDate, String strFormat) {
		// Parsing is lenient by default, and trailing text after the pattern is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		Date d = null;
		try {
			d = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 7字节时间转化为 string yyyy-MM-dd HH:mm:ss
	 * 
	 * @param strTime
	 * @return
	 */
	public static String getMyTime(byte[] strTime) {
		// Expects at least 7 bytes in the layout built by getMyByteCrtTime: century, year within
		// the century, month, day, hour, minute, second.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(strTime[0]);
		stringBuffer.append(strTime[1]);
		stringBuffer.append("-");
		stringBuffer.append(strTime[2]);
		stringBuffer.append("-");
		stringBuffer.append(strTime[3]);
		stringBuffer.append(" ");
		stringBuffer.append(strTime[4]);
		stringBuffer.append(":");
		stringBuffer.append(strTime[5]);
		stringBuffer.append(":");
		stringBuffer.append(strTime[6]);
		return stringBuffer.toString();
	}

	/**
	 * 当前时间byte
	 * 
	 * @return
	 */
	public static byte[] getMyByteCrtTime() {
		byte[] bytes = new byte[7];
		Calendar c = Calendar.getInstance();
		// Splitting the year into century and remainder keeps each part within a signed byte, e.g.
		// 1999 becomes 19 and 99.
		bytes[0] = (byte) (c.get(Calendar.YEAR) / 100);
		bytes[1] = (byte) (c.get(Calendar.YEAR) % 100);
		bytes[2] = (byte) (c.get(Calendar.MONTH) + 1);
		bytes[3] = (byte) (c.get(Calendar.DAY_OF_MONTH));
		// Hours, minutes and seconds are all below 100, so the % 100 leaves them unchanged.
		bytes[4] = (byte) (c.get(Calendar.HOUR_OF_DAY) % 100);
		bytes[5] = (byte) (c.get(Calendar.MINUTE) % 100);
		bytes[6] = (byte) (c.get(Calendar.SECOND) % 100);
		return bytes;
	}

	/**
	 * 是否为白天
	 * 
	 * @param time
	 * @return 0:白天 1:夜间
	 */
	public static int isDayTime(double time) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis((long) (time * 1000));
		int hour = date.get(Calendar.HOUR_OF_DAY);
		// 7点到22点
		if (hour >= 7 && hour < 22) {
			return 0;
		}
		return 1;
	}

	/** 小时分秒 01:01:01 **/
	public static String getTimeHhMmSs(int second) {
		// For 3661 seconds, h, m and s are all 1, giving "01:01:01"; hours do not wrap at 24, so
		// 90000 gives "25:00:00".
		int h = second / 3600;
		int m = second % 3600 / 60;
		int s = second % 60;
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	/** 小时分钟 **/
	public static String getTimeHhMm(Calendar ca) {
		DateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(ca.getTime());
	}

	/** 加上天数后的月日 **/
	public static String addDateFormateMmDd_ch(Calendar ca, int addday) {
		// Shifts the caller's Calendar in place, so ca keeps the added days after this returns.
		ca.add(Calendar.DATE, addday);
		return formatLocked(SDF_MD_CH, ca.getTime());
	}

	/** 年月日 **/
	public static String timeSec2ChineseStr(Calendar ca) {
		DateFormat dateFormater = new SimpleDateFormat("yyyy.MM.dd");
		return dateFormater.format(ca.getTime());
	}

	/**
	 * 获取当前年份
	 * 
	 * @return
	 */
	public static int getCurrentYear() {

		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 获取当前月份
	 * 
	 * @return
	 */
	public static int getCurrentMonth() {

		// Converts the zero-based Calendar month to 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** yyyy年MM月 String转 Calendar **/
	public static Calendar getYMStrToCalendar(String dateStr) {
		// Starting from the current time means a failed parse yields now, as toCalendarYM does.
		Date tempDate = new Date();
		try {
			tempDate = parseLocked(SDF_YM, dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(tempDate);
		return ca;
	}

	public static String doubleChangeTime(Double dateDouble) {
		// dateDouble must be non-null, because it is unboxed in this multiplication.
		long millis = (long) (dateDouble * 1000);
		Date date = new Date(millis);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date).toString();
	}

}
