/*
 * One-method callback with an integer status; BLEServiceOperate keeps one through
 * setServiceStatusCallback.
 */
package com.yc.pedometer.sdk;

/**
 * 蓝牙服务状态回调，39 表示服务已启动
 */
public interface ServiceStatusCallback {
	void OnServiceStatuslt(int status);
}
