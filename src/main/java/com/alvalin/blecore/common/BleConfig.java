/*
 * Holds one shared set of BLE timing and retry settings; each setter stores its value and returns
 * the same instance, so calls can be chained.
 */
package com.alvalin.blecore.common;

/**
 * Process-wide BLE settings, set in a chain through SmartBle.config(). Times are in milliseconds.
 */
public class BleConfig {
    /**
     * Created once when the class loads, so getInstance always returns the same object.
     */
    private static final BleConfig INSTANCE = new BleConfig();

    /**
     * Each field stays 0 until its setter is called.
     */
    private int scanTimeout;
    private int connectTimeout;
    private int operateTimeout;
    private int connectRetryCount;
    private int connectRetryInterval;
    private int operateRetryCount;
    private int operateRetryInterval;
    private int maxConnectCount;

    public static BleConfig getInstance() {
        return INSTANCE;
    }

    /**
     * No setter checks its argument; zero or negative values are stored as given.
     */
    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public BleConfig setOperateRetryInterval(int operateRetryInterval) {
        this.operateRetryInterval = operateRetryInterval;
        return this;
    }

    public BleConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }
}
