/*
 * Scanner asks this about each result; false drops the result without a report.
 */
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.le.ScanResult;

/**
 * 选出要上报的扫描结果
 */
public interface BluetoothDeviceFilter {
    boolean accept(ScanResult result);
}
