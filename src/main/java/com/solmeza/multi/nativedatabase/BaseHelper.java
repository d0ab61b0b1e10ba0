/*
 * Builds Date values that bound a time range: the first and last second of a day, the start and
 * end of a week relative to today, and the number of days in a month. A flag from ProtocolUtils
 * picks the date path. When the flag is on, the day methods use GregorianCalendar. When it is off,
 * they use the deprecated Date constructor, and the week methods add 1900 to the calendar year.
 */
package com.solmeza.multi.nativedatabase;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseHelper {

	/**
	 * month is 1-based. With the flag on, year is a full year, while the deprecated Date
	 * constructor counts years from 1900, so there a year of n means 1900 + n.
	 */
	protected Date getDayStartDate(int year, int month, int day) {
		Date result;

        if (ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {

            GregorianCalendar calendar = new GregorianCalendar(year,
                    month - 1, day, 0, 0, 0);

            result = calendar.getTime();
        } else {
            result = new Date(year, month - 1, day, 0, 0, 0);
        }

		return result;
	}

	/**
	 * Takes the same inputs as getDayStartDate but returns 23:59:59 on that day, so a start and
	 * end pair covers the whole day.
	 */
	protected Date getDayEndDate(int year, int month, int day) {
		Date result;

        if (ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {

            GregorianCalendar calendar = new GregorianCalendar(year,
                    month - 1, day, 23, 59, 59);

            result = calendar.getTime();
        } else {
            result = new Date(year, month - 1, day, 23, 59, 59);
        }

        return result;
	}

	protected int getMaxDayByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Day is set to 1 so that today's day of month, such as 31, cannot carry a short month
		// like February into the next one before the maximum is read.
		c.set(5, 1);
		c.set(1, year);
		c.set(2, month);

		// Calendar field constants 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; month is 0-based,
		// so callers pass month - 1.
		return c.getActualMaximum(5);
	}

	/**
	 * 根据offset和dayOffset,获取开始时间
	 * Week start date
	 * @param offset -1 will get last week's start date 
	 */
	protected Date getWeekStartDate(int offset, int dayOffset) {
		// Taking the absolute value makes 1 and -1 both mean the previous week.
		offset = Math.abs(offset);

        Calendar cl = Calendar.getInstance();
        cl.setFirstDayOfWeek(Calendar.SUNDAY);
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
		if (!ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {
            cl.set(Calendar.YEAR, cl.get(Calendar.YEAR) + 1900);
        }

		// With Sunday as the first day, this moves to the chosen weekday within the current
		// Sunday-based week. For dayOffset 1 and offset 2, the next line then steps from that
		// Monday back 14 days.
		cl.set(Calendar.DAY_OF_WEEK, getWeekStartIndex(dayOffset));

		cl.add(Calendar.DAY_OF_MONTH, -(offset * 7));

		return cl.getTime();
	}

	/**
	 * 根据offset和dayOffset,获取结束时间
	 * Week end date
	 * @param offset -1 will get last week's end date 
	 */
	protected Date getWeekEndDate(int offset, int dayOffset) {
		offset = Math.abs(offset);

        Calendar cl = Calendar.getInstance();
        cl.setFirstDayOfWeek(Calendar.SUNDAY);
        cl.set(Calendar.HOUR_OF_DAY, 23);
        cl.set(Calendar.MINUTE, 59);
        cl.set(Calendar.SECOND, 59);
		if (!ProtocolUtils.getInstance().isIsShowNormalTimeFormat()) {
            cl.set(Calendar.YEAR, cl.get(Calendar.YEAR) + 1900);
        }

		// The week ends six days after its start day. For example, dayOffset 1 (Monday) gives the
		// following Sunday.
		cl.set(Calendar.DAY_OF_WEEK, getWeekStartIndex(dayOffset));
		cl.add(Calendar.DAY_OF_MONTH, 6);

		// Applies the same whole-week shift as getWeekStartDate, after the six-day step.
		cl.add(Calendar.DAY_OF_MONTH, -(offset * 7));

		return cl.getTime();
	}

	private int getWeekStartIndex(int start) {
		// Any value folds into 0 to 6, so 8 selects Monday and 7 selects Sunday. Integer.MIN_VALUE
		// stays negative after abs, leaves remainder -2 and falls to the Sunday default.
		start = Math.abs(start);

		int result;
		switch (start % 7) {
		case 1:
			result = Calendar.MONDAY;
			break;
		case 2:
			result = Calendar.TUESDAY;
			break;
		case 3:
			result = Calendar.WEDNESDAY;
			break;
		case 4:
			result = Calendar.THURSDAY;
			break;
		case 5:
			result = Calendar.FRIDAY;
			break;
		case 6:
			result = Calendar.SATURDAY;
			break;
		case 0:
			result = Calendar.SUNDAY;
			break;
		default:
			result = Calendar.SUNDAY;
		}

		return result;
	}

}
