package com.zalsarel.android.api;

import android.bluetooth.BluetoothDevice;

/**
 * 等待指定连接设备的监听接口
 */
public interface DeviceFoundListener {
	/**
	 * 有指定连接设备
	 *
	 * @param device  Bluetooth设备
	 */
	void onDeviceFound(BluetoothDevice device);
}
