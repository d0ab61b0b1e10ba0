package com.galtenex.oem.listener;

/**
 * 设备连接状态监听器
 */
public interface GalteNexDeviceConnectingStatusListener {
    /**
     * 连接失败
     */
    void onFailure();
    /**
     * 连接成功
     * @param deviceId	接收到的设备Id
     */
    void onReceiveSuccess(String deviceId);
}
