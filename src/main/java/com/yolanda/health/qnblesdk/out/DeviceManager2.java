/*
 * Holds one eagerly created instance of itself and one QNBleDevice made with the no-argument
 * constructor, and getDevice returns that same object on every call.
 */
package com.yolanda.health.qnblesdk.out;

/**
 * 由扫描结果生成 QNBleDevice 的设备对象。
 */
public class DeviceManager2 {

    private static final DeviceManager2 instance = new DeviceManager2();

    private final QNBleDevice device = new QNBleDevice();

    public static DeviceManager2 getInstance() {
        return instance;
    }

    public QNBleDevice getDevice() {
        return device;
    }
}
