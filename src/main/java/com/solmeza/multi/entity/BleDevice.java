/*
 * Serializable record of one scanned device: name, address and signal strength, with a toString
 * for logs.
 */
package com.solmeza.multi.entity;

import java.io.Serializable;

/**
 * 扫描到的蓝牙设备
 */
public class BleDevice implements Serializable {
    public String mDeviceName;
    public String mDeviceAddress;
    public int mRssi;

    @Override
    public String toString() {
        return "BleDevice{mDeviceName='" + mDeviceName + "', mDeviceAddress='" + mDeviceAddress + "', mRssi=" + mRssi + "}";
    }
}
