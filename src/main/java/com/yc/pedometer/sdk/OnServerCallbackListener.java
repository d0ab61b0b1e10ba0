/*
 * One-method callback with an integer status; Updates keeps one through
 * setOnServerCallbackListener.
 */
package com.yc.pedometer.sdk;

/**
 * 固件服务器查询的回调
 */
public interface OnServerCallbackListener {
	void OnServerCallback(int status);
}
