/*
 * UUID constants for the scale service, the Holtek-variant service and the battery service. Each
 * is a 16-bit ID expanded with the Bluetooth base UUID.
 */
package com.dravanex.scale.constant;

import java.util.UUID;

/**
 * 秤的蓝牙服务和特征值。FFE0 服务的秤收发命令；FFF0 服务的是 Holtek 方案的秤。
 */
public interface BleConst {
    UUID UUID_SCALE_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    UUID UUID_SCALE_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    UUID UUID_SCALE_WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    UUID UUID_HOLTEK_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID UUID_HOLTEK_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    UUID UUID_HOLTEK_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Standard GATT Battery Service and Battery Level characteristic, read on demand through
     * BleDecoderManager.readBattery.
     */
    UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    UUID UUID_BATTERY_INFO_READER = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
