/*
 * Converts between epoch timestamps, date strings and human-readable labels in several fixed
 * patterns. Most methods build their own SimpleDateFormat, but getFormatTimeFromTimestamp and
 * getCurrentTime reuse the shared sdf, calling applyPattern before each format, so its pattern
 * stays whatever was last applied. Timestamps are milliseconds unless a method scales by 1000:
 * getTime, getDate and getTimem take seconds, getTime2 takes milliseconds, and String3Long and
 * String4Long return seconds.
 */
package cn.garrotro.brisavan.sport.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class CommonTimeUtil {
	/**
	 * Shared formatter whose pattern is reset on every use by getFormatTimeFromTimestamp and
	 * getCurrentTime, so no caller may rely on a pattern left from an earlier call.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * Spans in seconds; MONTH counts 30 days and YEAR 365 days, so the relative labels built from
	 * them are approximate.
	 */
	private final static int DAY = 60 * 60 * 24;
	private final static int HOUR = 60 * 60;
	private final static int MINUTE = 60;
	private final static int MONTH = 60 * 60 * 24 * 30;
	private final static int YEAR = 60 * 60 * 24 * 365;

	public static final String FORMAT_TIME = "HH:mm";
	public static final String FORMAT_PART_TIME = "HH:mm:ss";
	public static final String FORMAT_ALL_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_ALL_TIME2 = "yyyy/MM/dd HH:mm:ss";
	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_DATE = "yyyy-MM-dd";
	public static final String FORMAT_MONTH_DAY_TIME = "MM月dd日 HH:mm";
	public static final String FORMAT_MONTH_DAY_TIME2 = "M月d日 HH:mm";

	public static final String FORMAT_MONTH_DAY = "MM-dd";
	
	public static final String FORMAT_IMAGE_DATE = "yyyy/MM/dd";

	/**
	 * 格式化时间 几年前 几月前 几天前 几小时前 几分钟前 刚刚
	 *
	 * @param timestamp
	 * @return
	 */
	public static String getDescriptionTimeFromTimestamp(long timestamp) {
		long currentTime = System.currentTimeMillis();
		// A timestamp in the future gives a negative gap and falls through to the just-now label.
		long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
		String timeStr = "刚刚";
		// Units are tried from largest down with strict '>', so exactly 60 s is still just now and
		// exactly 86,400 s reads as 24 hours. Example: a gap of 7,300 s exceeds HOUR but not DAY,
		// giving 7300/3600 = 2 hours ago.
		if (timeGap > YEAR) {
			timeStr = timeGap / YEAR + "年前";
		} else if (timeGap > MONTH) {
			timeStr = timeGap / MONTH + "个月前";
		} else if (timeGap > DAY) {// 1天以上
			timeStr = timeGap / DAY + "天前";
		} else if (timeGap > HOUR) {// 1小时-24小时
			timeStr = timeGap / HOUR + "小时前";
		} else if (timeGap > MINUTE) {// 1分钟-59分钟
			timeStr = timeGap / MINUTE + "分钟前";
		} else {// 1秒钟-59秒钟
			timeStr = "刚刚";
		}
		return timeStr;
	}

	/**
	 * 格式化首页时间
	 *
	 * @param timeStamp
	 * @return
	 */
	public static String getOldMainTime(long timeStamp) {
		// Zero or negative means nothing was ever measured, so a fixed message replaces any time.
		if (timeStamp <= 0) {
			return "没有测量过";
		}
		long diff = (System.currentTimeMillis() - timeStamp) / 1000;
		Calendar calendar = Calendar.getInstance();
		// Seconds elapsed since local midnight; comparing the age with it decides today or
		// yesterday. Example: at 10:00 this is 36,000, so a reading 40,000 s old is before
		// midnight but under 36,000 + 86,400 and shows as yesterday.
		long timeStart = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
		String time = getFormatTimeFromTimestamp(timeStamp, "HH:mm");
		StringBuilder builder = new StringBuilder();
		if (diff < timeStart) {// 今天
			builder.append("今天 ");
		} else if (diff > timeStart && diff < timeStart + 24 * 60 * 60) {// 昨天
			builder.append("昨天 ");
		} else {// 其他
			// Age past the start of today in whole days, plus one. Example: at 10:00 a reading
			// 200,000 s old leaves 164,000 s, 164000/86400 = 1, so it shows 2 days ago.
			diff = diff - timeStart;
			int day = (int) (diff / (24 * 60 * 60)) + 1;
			builder.append(day + "天前 ");
		}
		builder.append(time);
		return builder.toString();

	}

	/**
	 * 将毫秒数格式化为 分:秒（两位补零）
	 *
	 * @param t
	 * @return
	 */
	public static String formatTime(long t) {
		// Peels off days, hours, minutes and seconds by repeated division, each step removing what
		// the larger unit took. Example: 125,000 ms gives m = 2 and s = 5, returning 02:05.
		long ms = 86400000;
		long d = t / ms;
		t = t - d * ms;
		ms = 3600000;
		long h = t / ms;
		t = t - h * ms;
		ms = 60000;
		long m = t / ms;
		t = t - m * ms;
		ms = 1000;
		long s = t / ms;
		t = t - s * ms;
		String tmp = "";
		if (d < 10) {
			tmp = "0" + d;
		} else {
			tmp = "" + d;
		}
		if (h < 10) {
			tmp = "0" + h;
		} else {
			tmp = "" + h;
		}
		String minute;
		// Minutes and seconds are each below 60 here because larger units were already removed, so
		// two digits always suffice.
		if (m < 10) {
			minute = "0" + m;
		} else {
			minute = "" + m;
		}
		String second;
		if (s < 10) {
			second = "0" + s;
		} else {
			second = "" + s;
		}
		if (t < 10) {
			tmp = "0" + t;
		} else {
			tmp = "" + t;
		}

		if (t < 100) {
			tmp = "0" + tmp;
		} else {
			tmp = "" + tmp;
		}
		return minute + ":" + second;
	}

	/**
	 * 格式化时间
	 *
	 * @param timestamp <br>
	 *                  yyyy-MM-dd HH:mm:ss ------>2015-09-28 12:12:12 <br>
	 *                  yyyy-MM-dd HH:mm ------>2015-09-28 12:12 <br>
	 *                  M月d日 HH:mm ------>9月28日 12:12 <br>
	 *                  MM月dd日 HH:mm ------>09月28日 12:12 <br>
	 * @return
	 */
	public static String getFormatTimeFromTimestamp(long timestamp,
			String timeFormat) {
		// With no pattern, shows month, day and time for a timestamp in the current year and full
		// date and time otherwise; the year is read from the first four characters of the
		// FORMAT_DATE output.
		if (null == timeFormat || timeFormat.trim().equals("")) {
			sdf.applyPattern(FORMAT_DATE);
			Calendar c = Calendar.getInstance();
			// 判断是否为今年
			if (c.get(Calendar.YEAR) == Integer.valueOf(sdf.format(new Date(
					timestamp)).substring(0, 4))) {
				sdf.applyPattern(FORMAT_MONTH_DAY_TIME);
			} else {
				sdf.applyPattern(FORMAT_DATE_TIME);
			}
		} else {

			sdf.applyPattern(timeFormat);
		}

		Date date = new Date(timestamp);
		return sdf.format(date);
	}

	/**
	 * 获取格式化时间
	 *
	 * @param format
	 * @return
	 */
	public static String getCurrentTime(String format) {
		// A null or blank format falls back to FORMAT_DATE_TIME.
		if (null == format || format.trim().equals("")) {
			sdf.applyPattern(FORMAT_DATE_TIME);
		} else {
			sdf.applyPattern(format);
		}
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * 格式化时间
	 *
	 * @param lon
	 * @param format
	 * @return
	 */
	public static final String fomateTime(long lon, String format) {
		// Builds a new formatter on each call; the pattern goes straight to the SimpleDateFormat
		// constructor.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Date date = new Date(lon);
		return sDateFormat.format(date);
	}

	/**
	 * 格式化时间
	 *
	 * @param format  原格式
	 * @param format1 要转换的格式
	 * @return xxx
	 * @throws ParseException
	 */
	public static final String fomateTime(String format, String format1,
			String str) throws ParseException {
		// Parses str with the source pattern, then formats the same instant with the target
		// pattern; a parse failure propagates to the caller. Example: "yyyy-MM-dd", "MM-dd",
		// "2015-09-28" yields "09-28".
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		Date date = sDateFormat.parse(str);
		sDateFormat = new SimpleDateFormat(format1);
		return sDateFormat.format(date);
	}

	/**
	 * Today's date in the device's default time zone, with a new formatter each call; the two
	 * methods below differ only in pattern.
	 */
	public static String getTodayDate() {
		Date date = new Date(new Date().getTime());
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	public static String getTodayDate2() {
		Date date = new Date(new Date().getTime());
		return new SimpleDateFormat("yyyy年MM月dd日").format(date);
	}

	public static String getTodayMonth() {
		Date date = new Date(new Date().getTime());
		return new SimpleDateFormat("yyyy-MM").format(date);
	}

	/**
	 * 年月日转为秒级时间戳字符串，解析失败返回 null
	 */
	public static String String3Long(String datetime) {
		// The date is parsed as local midnight and divided by 1000, so the text holds epoch
		// seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		String timeStamp = null;
		try {
			date = formatter.parse(datetime);
			long timestamp = date.getTime() / 1000;
			timeStamp = timestamp + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * 年月日时分转为毫秒时间戳字符串，解析失败返回 null
	 */
	public static String String2mLong(String datetime) {
		// Unlike String3Long this keeps milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		String timeStamp = null;
		try {
			date = formatter.parse(datetime);
			long timestamp = date.getTime();
			timeStamp = timestamp + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * 年月日-毫秒
	 */
	public static Long String3mLong(String datetime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Empty or null input returns 0 before parsing, and any exception during parsing also
		// leaves 0, so callers see 0 in both cases.
		if (TextUtils.isEmpty(datetime)) {
			return 0L;
		}

		Long mirsec = 0L;
		try {
			Date date = formatter.parse(datetime);
			mirsec = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mirsec;
	}

	/**
	 * 年月日时间转为时间戳
	 *
	 * @param strTime
	 * @param format
	 * @return Long，解析失败返回 null
	 */
	public static Long String4Long(String strTime, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		Long timeStamp = null;
		try {
			date = formatter.parse(strTime);
			// Divided by 1000, so the result is epoch seconds whatever the pattern.
			timeStamp = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * 时间戳转为年月日时分
	 *
	 * @param time
	 * @return String
	 */
	public static String getTime(String time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// time must be decimal epoch seconds; Long.parseLong throws NumberFormatException
		// otherwise, and nothing here catches it.
		Long timeLong = Long.parseLong(time);
		long timeStamp = timeLong * 1000;
		return formatter.format(new java.sql.Date(timeStamp));
	}

	/**
	 * 时间戳转为年月日时分
	 *
	 * @param time 毫秒为单位
	 * @return String
	 */
	public static String getTime2(String time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Long timeLong = Long.parseLong(time);
		// Same as getTime(String, String) except time is already milliseconds, so no scaling.
		long timeStamp = timeLong;
		return formatter.format(new java.sql.Date(timeStamp));
	}

	/**
	 * 时间戳转为年月日
	 *
	 * @param time
	 * @return String
	 */
	public static String getDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Long timeLong = Long.parseLong(time);
		// Seconds are scaled to milliseconds before formatting, as in the getTime methods.
		long timeStamp = timeLong * 1000;
		return formatter.format(new java.sql.Date(timeStamp));
	}

	/**
	 * 时间戳转为年月日时分
	 *
	 * @param time
	 * @return String
	 */
	public static String getTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long timeLong = Long.parseLong(time);
		long timeStamp = timeLong * 1000;
		return formatter.format(new java.sql.Date(timeStamp));
	}

	public static String getTimem(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long timeLong = Long.parseLong(time);
		long timeStamp = timeLong * 1000;
		return formatter.format(new java.sql.Date(timeStamp));
	}

	/**
	 * Splits an underscore-separated list into ints, e.g. "3_12_7" gives {3, 12, 7}; null or empty
	 * input returns null rather than an empty array, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static int[] getNum(String aa) {
		int p[] = null;
		if (null == aa || "".equals(aa)) {
		} else {
			String[] g = aa.split("_");
			p = new int[g.length];
			for (int i = 0; i < g.length; i++) {
				p[i] = Integer.parseInt(g[i]);
			}
		}
		return p;
	}
}
