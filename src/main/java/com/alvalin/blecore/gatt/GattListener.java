/*
 * Implemented by GattDevice, which passes each event on to its DeviceListeners;
 * onConnectionStateChange passes the new state before the status.
 */
package com.alvalin.blecore.gatt;

import java.util.UUID;

/**
 * What GattConnection reports to its owner.
 */
interface GattListener {
    void onConnected();

    void onDisconnecting();

    void onDisconnected(int reason);

    void onConnectionStateChange(int newState, int status);

    void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value);

    void onMtuChanged(int mtu, int status);
}
