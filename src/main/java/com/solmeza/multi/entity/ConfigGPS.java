/*
 * Public-field holder for GPS settings; it has no logic or checks.
 */
package com.solmeza.multi.entity;

/**
 * GPS 配置参数
 */
public class ConfigGPS {
    public int startMode;
    public int operationMode;
    public int cycleMS;
    public int gnsValue;

    public ConfigGPS() {
    }
}
