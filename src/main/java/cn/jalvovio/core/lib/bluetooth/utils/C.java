/*
 * Holds shared integer constants for the Bluetooth code: a success code, two timeouts, connection
 * states ordered by progress, and operation message codes.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

/**
 * describe: Bluetooth 常量
 *
 */

public class C {
    public static final int BLE_SUCCESS = 0;

    /**
     * Timeouts are in milliseconds: 10 seconds, and 20 seconds for notify.
     */
    public static final int BLE_TIMEOUTMILLIS = 10000;
    public static final int BLE_NOTIFY_TIMEOUTMILLIS = 20000;

    // 未连接
    public static final int STATE_DISCONNECTED = 0;
    // 正在连接
    public static final int STATE_SCANNING_CONNECTING = 1;
    // 已连接
    public static final int STATE_CONNECTED = 2;
    // 已连接并已获取服务列表
    public static final int STATE_SERVICES_DISCOVERED = 3;

    /**
     * Message codes run 1 to 8, one per write, read, RSSI, notify or indicate request.
     */
    public static final int MSG_WRIATE_CHA = 1;
    public static final int MSG_WRIATE_DES = 2;
    public static final int MSG_READ_CHA = 3;
    public static final int MSG_READ_DES = 4;
    public static final int MSG_READ_RSSI = 5;
    public static final int MSG_NOTIY_CHA = 6;
    public static final int MSG_NOTIY_DES = 7;
    public static final int MSG_INDICATE_DES = 8;
}
