/*
 * Holds the fixed UUIDs of the band's GATT service: commands go out through the write
 * characteristic and replies come back through the notify one.
 */
package com.android.mltcode.blecorelib.encode;

import java.util.UUID;

/**
 * 手环的服务与特征值：指令写到 WRITE，手环的应答与数据从 NOTIFY 通知上来
 */
public class CmdManager {
    /**
     * BluetoothDeviceUUIDFilter also uses this UUID to keep only scan results that advertise the
     * service.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
}
