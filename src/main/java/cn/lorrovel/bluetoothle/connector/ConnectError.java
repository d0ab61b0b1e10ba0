/*
 * Connection failures the connector reports, each with a fixed integer code from 0 to 2 that
 * getCode returns.
 */
package cn.lorrovel.bluetoothle.connector;

/**
 * 连接错误，code与ConnectorListener的FAILED_*一致
 */
public enum ConnectError {
    /**
     * 蓝牙重启中，连接不稳定
     */
    UNSTABLE_ERROR(0),
    /**
     * 多次尝试后仍连接失败
     */
    CONNECT_ERROR(1),
    /**
     * 多次尝试后仍发现服务失败
     */
    SERVICES_ERROR(2);

    private final int code;

    ConnectError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
