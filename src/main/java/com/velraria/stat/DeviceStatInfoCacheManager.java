/*
 * Defines a preference key for each DeviceStatInfo field and thin typed get and save wrappers over
 * BleSharedPreferences. This is the same store that holds the last collection time. Reads fall
 * back to 0 or "" when a key is absent, and the string save ignores empty values.
 */
package com.velraria.stat;

import android.text.TextUtils;

import com.solmeza.multi.share.BleSharedPreferences;

class DeviceStatInfoCacheManager {

    /**
     * The prefix is joined with no separator, so the boot count key is "hard_wareboot_count".
     */
    private static final String KEY_STAT_DEVICE_PREFIX = "hard_ware";

    static final String KEY_STAT_DEVICE_INFO_BOOT_COUNT = KEY_STAT_DEVICE_PREFIX + "boot_count";
    static final String KEY_STAT_DEVICE_INFO_DISCONNECT_COUNT = KEY_STAT_DEVICE_PREFIX + "disconnect_count";
    static final String KEY_STAT_DEVICE_INFO_HR_ERROR_COUNT = KEY_STAT_DEVICE_PREFIX + "hr_error_count";
    static final String KEY_STAT_DEVICE_INFO_LOW_POWER_OFF_COUNT = KEY_STAT_DEVICE_PREFIX + "low_power_off_count";
    static final String KEY_STAT_DEVICE_INFO_REBOOT_COUNT = KEY_STAT_DEVICE_PREFIX + "reboot_count";

    static final String KEY_STAT_DEVICE_INFO_BIND_DATE = KEY_STAT_DEVICE_PREFIX + "bind_date";
    static final String KEY_STAT_DEVICE_INFO_BOOT_DATE = KEY_STAT_DEVICE_PREFIX + "boot_date";
    static final String KEY_STAT_DEVICE_INFO_LOW_POWER_OFF_DATE = KEY_STAT_DEVICE_PREFIX + "low_power_off_date";
    static final String KEY_STAT_DEVICE_INFO_REBOOT_DATE = KEY_STAT_DEVICE_PREFIX + "reboot_date";
    static final String KEY_STAT_DEVICE_INFO_LAST_CHARGING_DATE = KEY_STAT_DEVICE_PREFIX + "last_charging_date";

    static final String KEY_STAT_DEVICE_INFO_ACTIVITY_TIME = KEY_STAT_DEVICE_PREFIX + "activity_time";
    static final String KEY_STAT_DEVICE_INFO_BATTER_CHARGING_TIME = KEY_STAT_DEVICE_PREFIX + "batter_charging_time";
    /**
     * The stored key text is "batter_use_time" even though the constant name says USER.
     */
    static final String KEY_STAT_DEVICE_INFO_BATTER_USER_TIME = KEY_STAT_DEVICE_PREFIX + "batter_use_time";
    static final String KEY_STAT_DEVICE_INFO_DISPLAY_TIME = KEY_STAT_DEVICE_PREFIX + "display_time";
    static final String KEY_STAT_DEVICE_INFO_HR_TIME = KEY_STAT_DEVICE_PREFIX + "hr_time";
    static final String KEY_STAT_DEVICE_INFO_MOTOR_WORK_TIME = KEY_STAT_DEVICE_PREFIX + "motor_work_time";

    static final String KEY_STAT_DEVICE_INFO_ERROR_STRING = KEY_STAT_DEVICE_PREFIX + "error_string";
    static final String KEY_STAT_DEVICE_INFO_RESET_FLAG = KEY_STAT_DEVICE_PREFIX + "reset_flag";

    static final String KEY_STAT_DEVICE_INFO_LOG_VERSION = KEY_STAT_DEVICE_PREFIX + "log_version";

    /**
     * Returns 0 when the key has never been saved, matching the int defaults in DeviceStatInfo.
     */
    static int getIntValue(String key) {
        return BleSharedPreferences.getInstance().getIntValue(key, 0);
    }

    static void saveIntValue(String key, int value) {
        BleSharedPreferences.getInstance().saveIntValue(key, value);
    }

    /**
     * Returns "" for an absent key, matching the string defaults in DeviceStatInfo.
     */
    static String getStringValue(String key) {
        return BleSharedPreferences.getInstance().getStringValue(key, "");
    }

    /**
     * An empty or null value is skipped rather than written, so a blank date or error string
     * leaves any previously stored value in place.
     */
    static void saveStringValue(String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        BleSharedPreferences.getInstance().saveStringValue(key, value);
    }
}
