/*
 * Logs connection state codes at info level, each prefixed with the current time in milliseconds,
 * but only while WristbandApplication.isDeviceStatusEnable returns true.
 */
package com.garmetor.wristband.util;

import android.util.Log;

import com.garmetor.wristband.WristbandApplication;

/**
 * 记录连接状态变化（WristbandApplication.setDeviceStatusEnable打开时）：
 * 0-3为ConnectState，4连接失败，5服务不匹配，6开启通知失败
 */
public class ConnectionStateRecorder {

    private static final String TAG = "DeviceStatus";

    public static void record(int state) {
        if (WristbandApplication.isDeviceStatusEnable()) {
            Log.i(TAG, System.currentTimeMillis() + " state:" + state);
        }
    }
}
