/*
 * Flattens discovered services into a map from each service UUID to its characteristic UUIDs, in
 * discovery order; null input gives an empty map.
 */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for BluetoothKit's (com.inuker.bluetooth.library, no registry serves it) GATT profile: the services
 * and characteristics a connected device offers, as discovered.
 */
public class BleGattProfile {

    private final Map<UUID, List<UUID>> services = new LinkedHashMap<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        if (gattServices != null) {
            for (BluetoothGattService service : gattServices) {
                List<UUID> characters = new ArrayList<>();
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    characters.add(c.getUuid());
                }
                services.put(service.getUuid(), characters);
            }
        }
    }

    public Map<UUID, List<UUID>> getServices() {
        return services;
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
