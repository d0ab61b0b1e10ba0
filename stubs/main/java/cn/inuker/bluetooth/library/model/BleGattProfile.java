package cn.inuker.bluetooth.library.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the repackaged copy of BluetoothKit (cn.inuker.bluetooth.library, no registry serves it) that the Bioland SDK carries: GATT profile: the services
 * and characteristics a connected device offers, as discovered.
 */
public class BleGattProfile {

    private final Map<UUID, List<UUID>> services = new LinkedHashMap<>();

    public BleGattProfile(com.inuker.bluetooth.library.model.BleGattProfile profile) {
        services.putAll(profile.getServices());
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
