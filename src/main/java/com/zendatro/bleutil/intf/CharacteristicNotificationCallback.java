package com.zendatro.bleutil.intf;

/**
 * BLE蓝牙单项数据通知接口
 */
public interface CharacteristicNotificationCallback {

    /**
     * 返回结果
     */
    void result(byte[] buffer);
}
