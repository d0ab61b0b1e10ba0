/*
 * BLEServiceOperate calls this for each LE scan result, passing the device and its signal
 * strength.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到设备的回调
 */
public interface DeviceScanInterfacer {
	void LeScanCallback(BluetoothDevice device, int rssi);
}
