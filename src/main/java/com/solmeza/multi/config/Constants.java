package com.solmeza.multi.config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * SDK 常量与日期工具
 */
public class Constants {

    public static final int HAND_MODE_LEFT = 0;

    public static final int HORIZONTAL_SCREEN_MODE = 0;

    public static final int TEMP_C = 0;
    public static final int TEMP_F = 1;

    /**
     * is_save 为 0：本次运动不保存
     */
    public static final int SWITCH_DATA_NOT_SAVE = 0;

    /**
     * 运动类型按 SportModeSelectBool 的顺序从 1 编号：走路 1，跑步 2，骑行 3，徒步 4，游泳 5，登山 6 ...
     * 有轨迹（距离）的运动：走路、跑步、骑行、徒步、登山。
     */
    public static boolean isOrbit(int type) {
        // Swimming (5) has no track, so it is left out.
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 6;
    }

    /**
     * Sunday of the week index weeks from this one (0 this week, -1 last week), at midnight.
     */
    public static Calendar getWeeks(int index) {
        Calendar calendar = midnight();
        // Which Sunday this picks depends on the locale's first day of the week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.add(Calendar.WEEK_OF_YEAR, index);
        return calendar;
    }

    /**
     * First day of the month index months from this one, at midnight.
     */
    public static Calendar getMonth(int index) {
        Calendar calendar = midnight();
        // Move to day 1 before adding months, so a 31st never gets clamped to the end of a shorter
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, index);
        return calendar;
    }

    /**
     * The start day and the days after it, days + 1 dates in all.
     */
    public static ArrayList<Date> printDates(Calendar start, int days) {
        ArrayList<Date> dates = new ArrayList<Date>();
        // Work on a clone so the caller's calendar is not moved.
        Calendar calendar = (Calendar) start.clone();
        // Inclusive: days 6 gives 7 dates, days 0 gives only the start, and a negative value gives
        // an empty list.
        for (int i = 0; i <= days; i++) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Number of days in the month, month 1-12.
     */
    public static int getLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clear first so the current time fields can't affect the result. Month 2 in a leap year
        // gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
