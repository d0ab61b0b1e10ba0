/*
 * Callback linking the Bluetooth layer to one manager: it carries incoming device bytes and
 * connection-state changes.
 */
package com.pelrerex.sdk.interfs;

/**
 * 底层蓝牙（BleHelper）与设备管理器之间的回调：getMaster 为该回调所属的管理器，
 * handleData 收到设备发来的数据，onStateChanged 连接状态变化
 */
public interface IDeviceCallback extends IConnectionStateCallback {
    IDeviceManager getMaster();

    void handleData(byte[] data);
}
