/*
 * Holds shared constants: a Bluetooth name and two MQTT timeouts, 20 * 1000 = 20,000 and 10 * 60 *
 * 1000 = 600,000.
 */
package com.torvolio.temp.connector.utils;

public class ConnectorSetting {
    public static final String TEMP_BLUETOOTH_NAME = "BLE_TEMP";
    /**
     *mqtt连接时间
     */
    public static final long MQTT_CONNECT_TIME_OUT = 20 * 1000;
    /**
     * mqtt延迟断开时间
     */
    public static final long MQTT_DISCONNECT_TIME_OUT = 10 * 60 * 1000;
}
