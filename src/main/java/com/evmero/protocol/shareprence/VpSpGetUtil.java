/*
 * Reads device feature flags from a private SharedPreferences file. Each getter reads the boolean
 * stored under a key identical to its own method name and returns false when the key is absent. A
 * device therefore lacks every feature until true is written for it. All getters share the one
 * preferences object fetched in the constructor and read its current value on each call.
 */
package com.evmero.protocol.shareprence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取设备功能支持标志（SharedPreferences "vp_function"，键为 isSupportXxx，未保存时为不支持）
 */
public class VpSpGetUtil {
    /**
     * Public so that code writing the flags can open the same file; any other name gives a
     * separate, empty store.
     */
    public static final String SP_NAME = "vp_function";
    private final SharedPreferences sp;

    public VpSpGetUtil(Context context) {
        // MODE_PRIVATE limits the file to this app; within one process, Android returns the same
        // SharedPreferences object for the same name.
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean isSupportAngioAdjuster() {
        return sp.getBoolean("isSupportAngioAdjuster", false);
    }

    public boolean isSupportBp() {
        return sp.getBoolean("isSupportBp", false);
    }

    public boolean isSupportBreath() {
        return sp.getBoolean("isSupportBreath", false);
    }

    public boolean isSupportCamera() {
        return sp.getBoolean("isSupportCamera", false);
    }

    public boolean isSupportCheckWear() {
        return sp.getBoolean("isSupportCheckWear", false);
    }

    public boolean isSupportCountdown() {
        return sp.getBoolean("isSupportCountdown", false);
    }

    public boolean isSupportDrink() {
        return sp.getBoolean("isSupportDrink", false);
    }

    public boolean isSupportFindDevice() {
        return sp.getBoolean("isSupportFindDevice", false);
    }

    public boolean isSupportFindPhoneUi() {
        return sp.getBoolean("isSupportFindPhoneUi", false);
    }

    public boolean isSupportFivemiuteBp() {
        // Keys must match the writer character for character, spelling included; a mismatched key
        // silently returns false.
        return sp.getBoolean("isSupportFivemiuteBp", false);
    }

    public boolean isSupportFivemiuteHeart() {
        return sp.getBoolean("isSupportFivemiuteHeart", false);
    }

    public boolean isSupportFtg() {
        return sp.getBoolean("isSupportFtg", false);
    }

    public boolean isSupportHRV() {
        // Keys are case-sensitive, so a key differing only in case is a different entry.
        return sp.getBoolean("isSupportHRV", false);
    }

    public boolean isSupportHeartwaring() {
        return sp.getBoolean("isSupportHeartwaring", false);
    }

    public boolean isSupportHid() {
        return sp.getBoolean("isSupportHid", false);
    }

    public boolean isSupportLongseat() {
        return sp.getBoolean("isSupportLongseat", false);
    }

    public boolean isSupportMetricsystem() {
        return sp.getBoolean("isSupportMetricsystem", false);
    }

    public boolean isSupportMultiAlarm() {
        return sp.getBoolean("isSupportMultiAlarm", false);
    }

    public boolean isSupportNightturnSetting() {
        return sp.getBoolean("isSupportNightturnSetting", false);
    }

    public boolean isSupportRate() {
        return sp.getBoolean("isSupportRate", false);
    }

    public boolean isSupportScreenStyle() {
        return sp.getBoolean("isSupportScreenStyle", false);
    }

    public boolean isSupportScreenlight() {
        return sp.getBoolean("isSupportScreenlight", false);
    }

    public boolean isSupportSecondsWatch() {
        return sp.getBoolean("isSupportSecondsWatch", false);
    }

    public boolean isSupportSkin() {
        return sp.getBoolean("isSupportSkin", false);
    }

    public boolean isSupportSpo2h() {
        return sp.getBoolean("isSupportSpo2h", false);
    }

    public boolean isSupportSpoh2LowRemain() {
        // This key spells Spoh2 while the one above spells Spo2h; each getter must keep its own
        // exact key.
        return sp.getBoolean("isSupportSpoh2LowRemain", false);
    }

    public boolean isSupportSportModel() {
        return sp.getBoolean("isSupportSportModel", false);
    }

    public boolean isSupportSportOverRemain() {
        return sp.getBoolean("isSupportSportOverRemain", false);
    }

    public boolean isSupportVoiceBpHeart() {
        return sp.getBoolean("isSupportVoiceBpHeart", false);
    }

    public boolean isSupportWechatSport() {
        return sp.getBoolean("isSupportWechatSport", false);
    }

    public boolean isSupportWomenSetting() {
        return sp.getBoolean("isSupportWomenSetting", false);
    }
}
