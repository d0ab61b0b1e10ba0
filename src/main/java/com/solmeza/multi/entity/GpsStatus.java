/*
 * Public-field holder for a single GPS status value.
 */
package com.solmeza.multi.entity;

/**
 * GPS 状态
 */
public class GpsStatus {
    public int status;

    public GpsStatus() {
    }
}
