/*
 * Date helpers: whole-year age from a birthday, day-only formatting, and a birthday a given number
 * of years before now.
 */
package com.yolanda.health.qnblesdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** 周岁；生日在今天之后时为负 */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A birthday later than now returns -1 without computing an age.
        if (birth.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday has not come yet: someone born in June and
        // checked in May thirty years later gets 30 - 1 = 29.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 今天往前 age 年的日期 */
    public static Date birthDayForAge(int age) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's month, day and time, and a negative age gives a date in the future.
        calendar.add(Calendar.YEAR, -age);
        return calendar.getTime();
    }
}
