/*
 * Callback for BLE connection changes, giving the device MAC and a numeric status.
 */
package com.evmero.protocol.listener.base;

/**
 * 连接状态监听，status 16 已连接，32 已断开
 */
public interface IABleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
