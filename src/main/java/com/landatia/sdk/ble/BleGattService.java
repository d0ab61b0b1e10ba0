/*
 * Wraps one Android BluetoothGattService. getCharacteristics builds a fresh list of new wrappers
 * on each call, so wrappers from two calls are distinct objects, and changing the returned list
 * doesn't touch the service.
 */
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备的一个服务
 */
public class BleGattService {
    private final BluetoothGattService service;

    BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    public List<BleGattCharacteristic> getCharacteristics() {
        List<BleGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            list.add(new BleGattCharacteristic(c));
        }
        return list;
    }
}
