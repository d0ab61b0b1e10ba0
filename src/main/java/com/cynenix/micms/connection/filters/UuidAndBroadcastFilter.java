/*
 * Shared constants that tie the GATT service to its receivers. The characteristic UUIDs decide, in
 * BluetoothLeService's callbacks, whether an incoming value is ECG samples, a command reply, a
 * step count, battery or device info. The action strings are the intents those callbacks
 * broadcast, each within the app's own package. Receivers must match these exact strings and the
 * extra keys the service attaches.
 */
package com.cynenix.micms.connection.filters;

import java.util.UUID;

/**
 * 记录仪的特征UUID与 BluetoothLeService 发出的广播
 */
public class UuidAndBroadcastFilter {

    /** 心电数据（通知）：[包序号 2字节大端][计步数 2字节大端，0xFFFF 为无][采样点 2字节大端有符号]... */
    public static final UUID UUID_CHARACTERISTIC_ECG_DATA = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    /** 命令（写 + 通知应答） */
    public static final UUID UUID_CHARACTERISTIC_WRITEABLE_COMMAND = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
    /** 计步（通知）：[步数 4字节大端] */
    public static final UUID UUID_CHARACTERISTIC_STEP_DATA = UUID.fromString("d973f2e3-b19e-11e2-9e96-0800200c9a66");
    /** 电量（读）：Battery Level */
    public static final UUID UUID_CHARACTERISTIC_PRESENTATION = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * These four have no special case in the service. Any successful read of a characteristic
     * other than PRESENTATION is broadcast as ACTION_GATT_GET_INFO_SUCCESS with the raw bytes
     * only, so a receiver can tell them apart only by reading them one at a time.
     */
    public static final UUID UUID_CHARACTERISTIC_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_HARDWARE_VERSION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * The descriptor the service writes, one at a time, to switch each characteristic's
     * notifications on or off.
     */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String ACTION_GATT_CONNECTED = "com.cynenix.bluenrg.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Carries the raw reply bytes under the extra "ble_commands_response".
     */
    public static final String ACTION_GATT_COMMAND_AVAILABLE = "com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE";
    /**
     * Carries the big-endian 4-byte step count as an int under "ble_step_data".
     */
    public static final String ACTION_GATT_STEP_AVAILABLE = "com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE";
    /**
     * Sent once the notification queue has emptied; it is not sent if that queue was empty to
     * begin with.
     */
    public static final String ACTION_GATT_NOTIFYCATION_SETTED = "com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED";
    /**
     * Carries the first value byte, as a byte, under "devices_battery_level".
     */
    public static final String ACTION_GATT_BATTARY_LEVEL = "com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL";
    /**
     * Carries the raw value bytes under "device_info".
     */
    public static final String ACTION_GATT_GET_INFO_SUCCESS = "com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS";
    public static final String ACTION_GATT_GET_INFO_FAIL = "com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL";
    /**
     * Carries the int signal strength under "devices_rssi".
     */
    public static final String ACTION_GATT_RSSI = "com.cynenix.bluenrg.ACTION_GATT_RSSI";
}
