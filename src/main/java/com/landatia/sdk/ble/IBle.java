/*
 * Bluetooth operations keyed by device address. getServices supplies the BleGattCharacteristic
 * wrappers that the notification, read and write requests take, and each request returns a
 * boolean.
 */
package com.landatia.sdk.ble;

import java.util.List;

/**
 * 蓝牙操作（由 BleService 提供），结果以 BleService 的广播送出
 */
public interface IBle {

    boolean adapterEnabled();

    void startScan();

    void stopScan();

    boolean requestConnect(String address);

    void disconnect(String address);

    List<BleGattService> getServices(String address);

    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

    boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
