/*
 * Ties the shared BleDevice to this service: init sets it up with the application context, and
 * release disconnects it.
 */
package com.android.mltcode.blecorelib.imp;

import android.content.Context;

import com.android.mltcode.blecorelib.manager.BleDevice;

/**
 * 蓝牙服务：初始化时建立与手环通信的 Device，释放时断开
 */
public class BLEService {

    public void init(Context context) {
        BleDevice.getBleDevice().initBleDevice(context.getApplicationContext());
    }

    public void release() {
        BleDevice.getBleDevice().disconnect();
    }
}
