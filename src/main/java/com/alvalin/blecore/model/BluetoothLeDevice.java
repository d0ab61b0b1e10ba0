/*
 * Holds a device's name and address, read from an Android BluetoothDevice or given directly.
 */
package com.alvalin.blecore.model;

import android.bluetooth.BluetoothDevice;

/**
 * The watch to connect to, by name and address.
 */
public class BluetoothLeDevice {
    private final String name;
    private final String address;

    public BluetoothLeDevice(BluetoothDevice device) {
        this(device.getName(), device.getAddress());
    }

    BluetoothLeDevice(String name, String address) {
        this.name = name;
        // A null address becomes the empty string, so getAddress never returns null; a null name
        // stays null.
        this.address = address == null ? "" : address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
