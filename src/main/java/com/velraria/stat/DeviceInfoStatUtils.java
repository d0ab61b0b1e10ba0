/*
 * Helpers for the daily status collection. They persist and read the last upload time in
 * BleSharedPreferences, check the device's function flags, and build the short date strings used
 * by DeviceStatInfo.
 */
package com.velraria.stat;

import android.text.TextUtils;

import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;

import java.util.Calendar;
import java.util.Date;

class DeviceInfoStatUtils {

    /**
     * 保存上一次收集上传手环异常数据的时间
     */
    static void saveLastCollectInfoTime(long time) {
        BleSharedPreferences.getInstance().saveLastStatDeviceInfoTime(time);
    }

    private static long getLastCollectInfoTime() {
        return BleSharedPreferences.getInstance().getLastStatDeviceInfoTime();
    }

    /**
     * 是否支持状态采集
     */
    static boolean isSupportStatLog() {
        FunctionInfos infos = ProtocolUtils.getInstance().getFunctionInfosByDb();
        return infos != null && infos.ex_v3_log;
    }

    /**
     * 是否需要收集手环状态数据
     */
    static boolean isNeedStat() {
        long lastTime = getLastCollectInfoTime();
        if (lastTime == 0) {
            return true;
        }
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(new Date(lastTime));
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(System.currentTimeMillis()));
        return lastCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)
                || lastCalendar.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 拼装日期字符串
     */
    static String getFormatDateString(int month, int day, int hour, int min) {
        if (month == 0 || day == 0) return "";
        return getFormatTime("" + month) + "-" + getFormatTime("" + day)
                + " " + getFormatTime("" + hour) + ":" + getFormatTime("" + min);
    }

    /**
     * Pads a single digit with a leading zero. Longer values pass through unchanged, so 123 stays
     * "123".
     */
    private static String getFormatTime(String time) {
        if (TextUtils.isEmpty(time)) return "00";
        if (time.length() == 1) return "0" + time;
        return time;
    }
}
