/*
 * Date and time helpers that convert between millisecond timestamps and date strings, compare
 * calendar dates, compute ages and month counts, and build relative labels such as minutes or days
 * ago. Most methods share the static formatters below, so a string accepted by one parser is the
 * same shape another helper formats. A group of methods adds or subtracts the zone offset read
 * from the shared calendar: values produced by getUtcTimeByStr, getDayTime, getMonthTime and
 * getNowTime are shifted by that offset, and getBirthDateTime and getAge(long) add it back before
 * showing or comparing the date.
 */
package com.dallavan.hcn.pub.util;

import android.text.TextUtils;

import com.app.tanklib.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
    public static String tmepReturnStr = "不祥";
    /**
     * Full date-time pattern used by getTimeByString(String) and getMillsCount, so their inputs
     * must include seconds.
     */
    public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
    public static DateFormat format2 = new SimpleDateFormat("yyyy年MM月");
    /**
     * Plain day pattern shared by the comparison, next/previous day, age and UTC helpers; parsing
     * with it yields local midnight of that day.
     */
    public static DateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat format4 = new SimpleDateFormat("MM.dd");
    /**
     * Created once when the class loads; only its ZONE_OFFSET field is read, which is the raw
     * offset and does not include daylight saving.
     */
    public static Calendar cal = Calendar.getInstance();

    /**
     * 格式化时间，返回时间类型
     *
     * @param format
     * @param time
     * @return
     */
    public static String getDateTime(String format, long time) {
        // A new formatter is built for every call because the pattern comes from the caller.
        SimpleDateFormat dateformat = new SimpleDateFormat(format);
        return dateformat.format(new Date(time));
    }

    /**
     * 格式化时间，返回时间类型
     *
     * @param millisecond
     * @return
     */
    public static String getDateTime(long millisecond) {
        // Zero or negative input yields an empty string instead of a relative label from
        // getString.
        if (millisecond <= 0) {
            return "";
        }
        return getString(new Date(millisecond));
    }

    /**
     * 格式化毫秒至{时:分:秒}
     *
     * @param inputTime
     * @return
     */
    public static String formatDuring(long inputTime) {
        String hh, mm, ss;
        String output;
        // Hours are not capped at 24, and leftover milliseconds are dropped; for example 3,725,000
        // ms gives hour 1, minute 2, second 5, so "01:02:05", and 90,000,000 ms gives "25:00:00".
        long hour = inputTime / (60 * 60 * 1000);
        hh = hour >= 10 ? hour + "" : "0" + hour;
        long minute = (inputTime - hour * 60 * 60 * 1000) / (60 * 1000);
        mm = minute >= 10 ? minute + "" : "0" + minute;
        long second = (inputTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        ss = second >= 10 ? second + "" : "0" + second;
        output = hh + ":" + mm + ":" + ss;
        return output;

    }

    /**
     * 将时间转成毫秒
     *
     * @param date
     * @return
     */
    public static long getTimeByString(String date) {
        try {
            // A string that does not match the full date-time pattern returns 0, which callers
            // cannot tell apart from the epoch itself.
            Date da = format.parse(date);
            return da.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static long getTimeByString(DateFormat simpleDateFormat, String date) {
        try {
            Date date2 = simpleDateFormat.parse(date);
            return date2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getDateTime(DateFormat dateformat, long time) {
        return dateformat.format(new Date(time));
    }

    /**
     * 根据时间的间隔现示时间描述
     *
     * @param date
     * @return
     */
    public static String getString(Date date) {
        // oldtimes is the age of the date in whole seconds; it is negative when the date lies in
        // the future.
        long now = System.currentTimeMillis();
        long oldtimes = (now - date.getTime()) / 1000L;

        // From a full day up, the count is taken from the last millisecond of today, so it counts
        // calendar days rather than 24-hour blocks: at 10:00, a date from yesterday 09:00 is about
        // 38.99 hours before 23:59:59.999, which truncates to "1天前".
        if (oldtimes >= 86400) {// 超过一天
            GregorianCalendar todaydate = new GregorianCalendar();
            todaydate.setTime(new Date(now));
            todaydate.set(GregorianCalendar.HOUR_OF_DAY, 23);
            todaydate.set(GregorianCalendar.MINUTE, 59);
            todaydate.set(GregorianCalendar.SECOND, 59);
            todaydate.set(GregorianCalendar.MILLISECOND, 999);
            long diffday = (todaydate.getTimeInMillis() - date.getTime()) / (86400000);

            if (diffday <= 30) {
                return diffday + "天前";
            } else {
                // Older than 30 days in the current year shows month and day only, after adding
                // the zone offset; earlier years show the full yyyy-MM-dd via getBirthDateTime.
                if (date.getYear() == new Date().getYear()) {
                    return format4.format(new Date(date.getTime() + cal.get(Calendar.ZONE_OFFSET)));
                } else {
                    return getBirthDateTime(date.getTime());
                }
            }
        } else if (oldtimes < 0) {
            return "刚刚";
        } else if (oldtimes < 60) {// 1分钟
            return "刚刚";
        } else if (oldtimes < 60 * 60) {// 1小时
            // Whole minutes, truncated; 150 seconds gives "2分钟前".
            return String.valueOf(oldtimes / 60) + "分钟前";
        } else if (oldtimes < 60 * 60 * 24) {// 1天
            // Whole hours, truncated; 7,200 to 10,799 seconds all give "2小时前".
            return String.valueOf(oldtimes / 60 / 60) + "小时前";
        } else if (oldtimes < 60 * 60 * 24) {
            return String.valueOf(oldtimes / 60 / 60) + "小时前";
        } else {
            return "...";
        }
    }

    public static int getAge(long time) {
        // The offset is added first so the stored value is read back as the intended day; the year
        // difference is then reduced by one when this year's month and day have not yet reached
        // the birth month and day.
        Date date = new Date(time + cal.get(Calendar.ZONE_OFFSET));
        Date nowDate = new Date();
        int age = nowDate.getYear() - date.getYear();
        if (nowDate.getMonth() < date.getMonth()
                || (nowDate.getMonth() == date.getMonth() && nowDate.getDate() < date.getDate())) {
            age--;
        }
        return age;
    }

    public static boolean check(String date) {
        try {
            Date da = format3.parse(date);
            // Formatting now and parsing it back truncates the current time to today's local
            // midnight, so a date equal to today still counts as not after today.
            Date date2 = format3.parse(format3.format(new Date()));
            if (date2.getTime() >= da.getTime()) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkOutOfRange(String date1, String date2) {
        try {
            Date da = format3.parse(date1);
            Date date3 = format3.parse(date2);
            LogUtil.e(Math.abs(date3.getTime() - da.getTime()) + "");
            // The l suffix keeps the product in long arithmetic, since 31,536,000,000 ms does not
            // fit in an int; the order of the two dates does not matter, and a gap of exactly 365
            // days is not out of range.
            if (Math.abs(date3.getTime() - da.getTime()) > 365l * 24 * 60 * 60 * 1000) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * date2 早于 date1 时返回 true
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean check(String date1, String date2) {
        try {
            Date da = format3.parse(date1);
            Date date3 = format3.parse(date2);
            // Equal dates return false, as does any parse failure.
            if (date3.getTime() < da.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getNewHongDongDay(long dateval) {
        return format1.format(new Date(dateval));
    }

    public static long getNowTime() {
        // Subtracts the raw zone offset from the current time.
        return System.currentTimeMillis() - cal.get(Calendar.ZONE_OFFSET);
    }

    /**
     * 将yyyy-MM-dd格式化时间转化为UTC 时间
     *
     * @param data
     * @return
     */
    public static long getUtcTimeByStr(String data) {
        try {
            // Returns local midnight of the given day minus the zone offset; getBirthDateTime adds
            // the offset back, so that value formats to the same day again. Unparseable input
            // returns 0.
            return format3.parse(data).getTime() - cal.get(Calendar.ZONE_OFFSET);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getBirthDateTime(long time) {
        // Inverse of getUtcTimeByStr: adding the offset before formatting restores the original
        // day string.
        return format3.format(new Date(time + cal.get(Calendar.ZONE_OFFSET)));
    }

    public static String getTimeByDate(String pattrn, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattrn);
        return dateFormat.format(date);
    }

    public static Date getDateTime(String pattern, String pDateTime) {
        Date date = null;
        // The string is first checked with strict parsing, so invalid day or month values give
        // null instead of rolling into another date; a formatter with default leniency then does
        // the actual parse.
        if (isDate(pDateTime, pattern)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {
                date = simpleDateFormat.parse(pDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    //将Date类型转换为指定格式的字符串
    public static String dateFormate(Date date1, String dateFormat) {
        String dateStr = null;
        // Null input gives a null result rather than an exception.
        if (date1 != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            dateStr = sdf.format(date1);
        }
        return dateStr;
    }

    /***
     * 格式化 年月日时间	yyyy年MM月dd日
     *
     * @param str
     * @return
     */
    public static long getDayTime(String str) {
        try {
            // Same offset shift as getUtcTimeByStr, applied to the year-month-day pattern with
            // Chinese unit characters.
            return format1.parse(str).getTime() - cal.get(Calendar.ZONE_OFFSET);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /***
     * 格式化 年月时间
     * yyyy年MM月
     * @param str
     * @return
     */
    public static long getMonthTime(String str) {
        try {
            // Only year and month are parsed, so the result is the first day of that month,
            // shifted by the zone offset.
            return format2.parse(str).getTime() - cal.get(Calendar.ZONE_OFFSET);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getDateTime(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0L;
        }
        String sttr;
        // Only the first ten characters are kept, so a trailing time part is ignored; unlike
        // getUtcTimeByStr no offset is subtracted, so the result is local midnight, or 0 when
        // empty or unparseable.
        if (str.length() > 9) {
            sttr = str.substring(0, 10);
        } else {
            sttr = str;
        }
        long time = 0;
        try {
            time = format3.parse(sttr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * 计算月份
     *
     * @param str
     * @return
     */
    public static int getMonthCount(String str) {
        long time = System.currentTimeMillis() - getDateTime(str);
        // Elapsed whole days are divided by 30 with truncation, so 95 days gives 3 and 29 days
        // gives 0.
        int day = (int) (time / (86400000));
        return day / 30;
    }

    // 判断一个字符串是否符合一个特定的日期格式
    public static boolean isDate(String p_DateString, String p_DateStringFormat) {
        if (!StringUtil.isEmpty(p_DateString)) {
            SimpleDateFormat dateFormatParse = new SimpleDateFormat(p_DateStringFormat);
            Date date;
            // 不允许将字符串自动转换日期
            dateFormatParse.setLenient(false);
            try {
                date = dateFormatParse.parse(p_DateString);
                dateFormatParse.format(date);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    // 根据日期字符串获取年龄
    public static int getAge(String p_DateString) {
        // Returns -1 for empty input, a string that is not yyyy-MM-dd, or a date after now.
        if (StringUtil.isEmpty(p_DateString)) {
            return -1;
        }
        String sttr;
        if (p_DateString.length() > 9) {
            sttr = p_DateString.substring(0, 10);
        } else {
            sttr = p_DateString;
        }
        Date date = getDateTime("yyyy-MM-dd", sttr);
        if (date == null) {
            return -1;
        }
        // This local cal hides the static field of the same name inside this method.
        Calendar cal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();

        dateCal.setTime(new Date());
        cal.setTime(date);
        if (cal.after(dateCal)) {
            return -1;
        }

        int year = 0;
        // Adds one year at a time to the birth date until it passes now, and the loop index before
        // that step is the age: a birth date thirty years and a few days ago first passes now at i
        // = 31, giving 30.
        for (int i = 1; i <= Integer.MAX_VALUE; i++) {
            cal.add(Calendar.YEAR, 1);
            if (cal.after(dateCal)) {
                if (year != 1)
                    year = i - 1;
                break;
            }
        }
        return year;
    }


    public static String formatDateStr(String dateStr, String formatBefore,
                                       String formatNow) {
        // Null or empty input returns null, while a parse failure returns the input unchanged.
        if (dateStr == null || dateStr.equals("")) {
            return null;
        }

        SimpleDateFormat dateformat = new SimpleDateFormat(formatBefore,
                Locale.getDefault());

        Date date = null;
        try {
            date = dateformat.parse(dateStr);
            // The same formatter is reused by swapping in the output pattern after parsing.
            dateformat.applyPattern(formatNow);
        } catch (Exception e) {
            return dateStr;
        }
        return dateformat.format(date);
    }

    /**
     * 返回上一天的时间字符串
     *
     * @param dateStr
     * @return
     */
    public static String getLastDay(String dateStr) {
        // Expects yyyy-MM-dd at fixed positions; non-numeric parts throw NumberFormatException.
        String year = dateStr.substring(0, 4);
        String month = dateStr.substring(5, 7);
        String day = dateStr.substring(8);
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so day 0 rolls back to the last day of the previous
        // month, for example the first of March becomes the last day of February.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                Integer.parseInt(day) - 1);
        Date date = calendar.getTime();
        return format3.format(date);
    }


    /**
     * 下一天
     *
     * @param dateStr
     * @return
     */
    public static String getNextDay(String dateStr) {
        String year = dateStr.substring(0, 4);
        String month = dateStr.substring(5, 7);
        String day = dateStr.substring(8);
        Calendar calendar = Calendar.getInstance();
        // Day plus one rolls over month and year ends the same way, so day 31 of a 31-day month
        // becomes the first of the next month.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
                Integer.parseInt(day) + 1);
        Date date = calendar.getTime();
        return format3.format(date);
    }

    public static boolean isYesterday(String dateStr) {
        try {
            // Yesterday is built by formatting today and stepping back one day, then both strings
            // are parsed to local midnight so an exact millisecond match means the same day.
            Date da = format3.parse(getLastDay(getToday()));
            Date date3 = format3.parse(dateStr);
            if (date3.getTime() == da.getTime()) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getToday() {
        return format3.format(new Date());
    }

    public static boolean isBeforeToday(String dateStr) {
        try {
            // Today is truncated to midnight, so a date equal to today is not before today and the
            // result is false.
            Date date2 = format3.parse(format3.format(new Date()));
            Date date3 = format3.parse(dateStr);
            return date3.before(date2);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 格式化时间   yyyy-MM-dd HH:mm:ss
     * 返回距当前时间的秒数
     *
     * @param datestr
     * @return
     */
    public static long getMillsCount(String datestr) {
        try {
            Date da = format.parse(datestr);
            // The result is in whole seconds, positive for a future time and negative for a past
            // one; for example a time 90 seconds ahead gives 90, and unparseable input gives 0.
            return (da.getTime() - System.currentTimeMillis()) / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
