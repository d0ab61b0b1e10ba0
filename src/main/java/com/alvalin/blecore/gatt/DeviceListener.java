/*
 * Callbacks that GattDevice forwards to each registered listener; onConnectionStateChange takes
 * the status first and the new state second, the reverse of what GattConnection passes.
 */
package com.alvalin.blecore.gatt;

import com.alvalin.blecore.exception.BleException;

import java.util.UUID;

/**
 * What a GattDevice reports to its listeners.
 */
public interface DeviceListener {
    void onConnected();

    void onConnecting();

    void onDisconnecting();

    void onDisconnected(int reason);

    void onCharacteristicChanged(UUID serviceUUID, UUID charUUID, byte[] bytes);

    void onBonded();

    void onConnectionStateChange(int status, int newState);

    void onConnectFailure(BleException e);

    void onMtuChanged(int mtu, int status);
}
