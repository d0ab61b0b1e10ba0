/*
 * Holds an integer code and a description for a Bluetooth failure. It implements Serializable but
 * is not a Throwable, so it is handed around as a value and cannot be thrown.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

import java.io.Serializable;

/**
 * describe： 蓝牙操作异常，code 区分种类
 *
 */
public class BleException implements Serializable {

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
