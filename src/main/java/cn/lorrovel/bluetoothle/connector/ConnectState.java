/*
 * Connection states in order of progress, each with a fixed integer code from 0 to 3 that getCode
 * returns.
 */
package cn.lorrovel.bluetoothle.connector;

/**
 * 连接状态，code与GattCallback的STAGE_*一致
 */
public enum ConnectState {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    SERVICES_DISCOVERED(3);

    private final int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
