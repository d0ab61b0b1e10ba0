/*
 * Collects the device identifiers that are reported when a health card is requested.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息（申领健康卡时上报）
 */
public class DeviceUtil {

    public static class DeviceInfo {
        // 设备标识（新系统不再给出 IMEI，用 ANDROID_ID）
        public String imei;
        // 设备唯一标识（健康监测上报）
        public String uuid;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both fields carry the same ANDROID_ID value.
        info.uuid = info.imei;
        return info;
    }
}
