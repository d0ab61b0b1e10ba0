/*
 * Holds the scan mode for Bluetooth LE scanning; build copies the builder's value, which starts at
 * SCAN_MODE_LOW_LATENCY, into an object that offers only a getter.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.le.ScanSettings;

/**
 * 扫描参数，由 builder 构建。
 */
public class ScanConfig {

    private int scanMode;

    private ScanConfig(Builder builder) {
        scanMode = builder.scanMode;
    }

    public int getScanMode() {
        return scanMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
