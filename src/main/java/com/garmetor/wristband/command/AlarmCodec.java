/*
 * Packs and unpacks wristband alarms as fixed five-byte, bit-packed records. parseAlarms cuts a
 * byte array into records and decodes each one with decodeAlarm. encodeAlarms encodes each alarm
 * with encodeAlarm and joins the records in list order. Decoding turns the stored 6-bit year
 * offset and 1-based month into a full year and a 0-based month, and encoding reverses that on the
 * alarm object itself.
 */
package com.garmetor.wristband.command;

import com.garmetor.wristband.bean.WristbandAlarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmCodec {

    /**
     * Each record holds 40 bits, from the high bit of byte 0 down: year offset 6 bits, month 4,
     * day 5, hour 5, minute 6, alarm id 3, three unused bits, enable 1, repeat 7.
     */
    public static final int ALARM_RECORD_SIZE = 5;

    public static List<WristbandAlarm> parseAlarms(byte[] data) {

        // Returns null for fewer than five bytes or for a length that is not a multiple of five,
        // so 10 bytes yields two alarms and 12 bytes yields null.
        if (data.length < ALARM_RECORD_SIZE || data.length % ALARM_RECORD_SIZE != 0) return null;

        List<WristbandAlarm> alarms = new ArrayList<>();
        // This buffer is reused for every record; decodeAlarm copies its fields into a new alarm
        // before the next arraycopy overwrites it.
        byte[] item = new byte[ALARM_RECORD_SIZE];

        for (int i = 0; i < data.length / ALARM_RECORD_SIZE; i++) {

            System.arraycopy(data, i * ALARM_RECORD_SIZE, item, 0, ALARM_RECORD_SIZE);

            WristbandAlarm alarm = decodeAlarm(item);
            if (alarm == null) continue;

            alarms.add(alarm);
        }

        return alarms;

    }

    private static WristbandAlarm decodeAlarm(byte[] data) {
        // The masks after each shift drop the sign-extension bits of Java's signed bytes. Example:
        // if byte 0 ends in bits 01 and byte 1 starts with bits 10, then m = 0100 | 10 = 6, which
        // is stored below as month 5.
        int y =  (data[0] >> 2 & 0x3F);
        int m =  (data[0] << 2 & 0xF)  | (data[1] >> 6 & 0x3);
        int d =  (data[1] >> 1 & 0x1F);
        int h =  (data[1] << 4 & 0x10) | (data[2] >> 4 & 0xF);
        int min =(data[2] << 2 & 0x3F) | (data[3] >> 6 & 0x3);
        int id =  (data[3] >> 3 & 0x7);
        boolean enable = (data[4] >> 7 & 0x1) == 1;
        int repeat =  (data[4] & 0x7F);
        WristbandAlarm alarm = new WristbandAlarm();
        alarm.setAlarmId(id);
        alarm.setRepeat(repeat);
        alarm.setEnable(enable);
        alarm.setYear(2000 + y);
        // The wire month is 1-based, but the alarm object holds it 0-based, as Calendar does.
        alarm.setMonth(m - 1);
        alarm.setDay(d);
        alarm.setHour(h);
        alarm.setMinute(min);
        return alarm;
    }

    /**
     * This changes the caller's object: year becomes an offset and month becomes 1-based, but only
     * when the year is 2000 or later. Encoding the same alarm twice is harmless because the second
     * pass sees a small year.
     */
    public static byte[] encodeAlarm(WristbandAlarm alarm) {

        if (alarm.getYear() >= 2000){
            alarm.setYear(alarm.getYear() - 2000);
            alarm.setMonth(alarm.getMonth() + 1);
        }

        // Nothing masks the fields before OR-ing, so each one must already fit its width. Example:
        // year offset 5 and month 6 give data[0] = 5<<2 | 6>>2 = 0x15, and data[1] keeps 10 in its
        // top two bits after the byte cast; decodeAlarm reads these back as 5 and 6.
        byte[] data = new byte[ALARM_RECORD_SIZE];
        data[0] =  (byte) (alarm.getYear()  << 2 | alarm.getMonth() >> 2);
        data[1] =  (byte) (alarm.getMonth() << 6 | alarm.getDay()    << 1  | alarm.getHour() >> 4);
        data[2] =  (byte) (alarm.getHour()  << 4 | alarm.getMinute() >> 2);
        data[3] =  (byte) (alarm.getMinute()<< 6 | alarm.getAlarmId()<< 3);
        data[4] =  (byte) ((alarm.isEnable() ? 0x80 : 0) |alarm.getRepeat());
        return data;
    }

    /**
     * Returns null for a null or empty list; otherwise alarm i fills bytes i*5 to i*5+4, and every
     * alarm in the list is changed by encodeAlarm.
     */
    public static byte[] encodeAlarms(List<WristbandAlarm> alarms) {
        if (alarms == null || alarms.size() == 0) return null;
        byte[] result = new byte[alarms.size() * ALARM_RECORD_SIZE];

        for (int i = 0; i < alarms.size(); i++) {
            byte[] data = encodeAlarm(alarms.get(i));
            System.arraycopy(data, 0, result, i * ALARM_RECORD_SIZE, ALARM_RECORD_SIZE);
        }
        return result;
    }

}
