package com.zendatro.bleutil.intf;

/**
 * BLE设备连接状态回调
 */
public interface ConnectLeDeviceStateCallback{

    /**
     * 是否连接成功
     */
    void result(boolean ret);

    /**
     * 操作通道建立成功，这时候才能对BLE设备进行操作
     */
    void servicesDiscovered(boolean successful);
}
