/*
 * Converts between a Calendar and the band's seven-byte time format, and turns those bytes into
 * "yyyy-MM-dd HH:mm:ss" text.
 */
package com.cysavia.band.ble;

import java.util.Calendar;

public class BleServiceUtil {

    /**
     * 设置给手环需要的时间
     * @length 7
     */
    public static byte[] getFormateTimeToBle(Calendar calendar) {

        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to send January as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        byte[] formateTimeBytes = new byte[7];
        // The year is split into a century and a remainder, so 2109 becomes the bytes 21 and 9,
        // and every field fits in a byte.
        formateTimeBytes[0] = (byte) (year / 100);
        formateTimeBytes[1] = (byte) (year % 100);
        formateTimeBytes[2] = (byte) (month);
        formateTimeBytes[3] = (byte) (day);
        formateTimeBytes[4] = (byte) (hour);
        formateTimeBytes[5] = (byte) (minute);
        formateTimeBytes[6] = (byte) (second);

        return formateTimeBytes;
    }

    public static String getFormateTimeFromBle(byte[] timeBytes) {
        // Needs at least seven bytes, and each one is masked to 0–255 before formatting.
        int year_00 = timeBytes[0] & 0xff;
        int year_01 = timeBytes[1] & 0xff;
        int month = timeBytes[2] & 0xff;
        int day = timeBytes[3] & 0xff;
        int hour = timeBytes[4] & 0xff;
        int min = timeBytes[5] & 0xff;
        int sec = timeBytes[6] & 0xff;

        StringBuffer formatTime = new StringBuffer();
        // Each field is zero-padded to two digits, so year bytes 21 and 9 give "2109".
        formatTime.append(getTwoStr(year_00)).append(getTwoStr(year_01)).append("-").append(getTwoStr(month))
                .append("-").append(getTwoStr(day)).append(" ")
                .append(getTwoStr(hour)).append(":").append(getTwoStr(min)).append(":").append(getTwoStr(sec));

        return formatTime.toString();

    }

    private static String getTwoStr(int valueByte) {

        return String.format("%02d", valueByte);
    }
}
