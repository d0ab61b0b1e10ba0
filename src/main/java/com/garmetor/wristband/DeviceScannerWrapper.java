/*
 * Adapts a DeviceScanner to the IDeviceScanner interface by passing each call straight to the
 * scanner given to the constructor. isSupport only reports whether a scanner was supplied, and the
 * other methods call the wrapped scanner without checking it first.
 */
package com.garmetor.wristband;

import cn.lorrovel.bluetoothle.scanner.DeviceFilter;
import cn.lorrovel.bluetoothle.scanner.DeviceScanner;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;

import com.garmetor.wristband.scanner.IDeviceScanner;

class DeviceScannerWrapper implements IDeviceScanner {

    private DeviceScanner mDeviceScanner;

    DeviceScannerWrapper(DeviceScanner deviceScanner){
        mDeviceScanner = deviceScanner;
    }

    @Override
    public void addScannerListener(ScannerListener scannerListener) {
        // Passes a null filter, so this makes the same call as the two-argument overload with no
        // filter.
        mDeviceScanner.addScannerListener(scannerListener,null);
    }

    @Override
    public void addScannerListener(ScannerListener scannerListener, DeviceFilter deviceFilter) {
        mDeviceScanner.addScannerListener(scannerListener,deviceFilter);
    }

    @Override
    public boolean isScanning() {
        return mDeviceScanner.isScanning();
    }

    @Override
    public boolean isSupport() {
        // Returns true only when the constructor received a non-null scanner; it never queries the
        // scanner itself.
        return mDeviceScanner != null;
    }

    @Override
    public void removeScannerListener(ScannerListener scannerListener) {
        mDeviceScanner.removeScannerListener(scannerListener);
    }

    @Override
    public void setScanPeriods(int scanPeriods) {
        mDeviceScanner.setScanPeriods(scanPeriods);
    }

    @Override
    public boolean start() {
        return mDeviceScanner.start();
    }

    @Override
    public boolean start(ScannerListener scannerListener) {
        return mDeviceScanner.start(scannerListener);
    }

    @Override
    public void stop() {
        mDeviceScanner.stop();
    }
}
