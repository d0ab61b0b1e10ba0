/*
 * Reports whether a device's one-time clear-and-zero initialization succeeded.
 */
package com.zalsarel.android.api;

/**
 * 第一次连接某个设备需进行初始化操作（自动发送开机清零），初始化结果监听。
 * 
 */
public interface DeviceInitListener {

	void onDeviceInitSuccess();

	void onDeviceInitFailure();
}
