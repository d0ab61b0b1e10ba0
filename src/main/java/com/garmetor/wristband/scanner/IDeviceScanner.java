/*
 * Scanner contract: listeners, optionally paired with a DeviceFilter, are added and removed around
 * start and stop. start reports success as a boolean, and one overload also takes a listener.
 */
package com.garmetor.wristband.scanner;

import cn.lorrovel.bluetoothle.scanner.DeviceFilter;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;

/**
 * 手环扫描器
 */
public interface IDeviceScanner {

    void addScannerListener(ScannerListener scannerListener);

    void addScannerListener(ScannerListener scannerListener, DeviceFilter deviceFilter);

    boolean isScanning();

    /**
     * 设备不支持BLE时为false，此时其它方法不可用
     */
    boolean isSupport();

    void removeScannerListener(ScannerListener scannerListener);

    void setScanPeriods(int scanPeriods);

    boolean start();

    boolean start(ScannerListener scannerListener);

    void stop();
}
