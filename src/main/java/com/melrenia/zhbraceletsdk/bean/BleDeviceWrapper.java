/*
 * Pairs a scanned BluetoothDevice with the RSSI value reported for it; both are set only in the
 * constructor and read through getters.
 */
package com.melrenia.zhbraceletsdk.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的手环：设备和信号强度
 */
public class BleDeviceWrapper {
    private BluetoothDevice device;//手环设备
    private int rssi;//信号强度

    public BleDeviceWrapper(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
