package com.bioland;

import java.util.UUID;

/**
 * Stand-in for the Bioland blood pressure SDK's (no registry serves it) constants: the meter's GATT service,
 * the characteristic the app writes commands to and the one the meter indicates its frames on.
 */
public class Contast {
    public static final UUID GATT_SERVICE_PRIMARY = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITEABLE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_READABLE = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
}
