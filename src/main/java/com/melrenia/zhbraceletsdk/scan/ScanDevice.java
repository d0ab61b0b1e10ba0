/*
 * Public entry point to the package-private BleScanner. Each instance owns its own scanner and
 * passes listener registration and start or stop straight through to it.
 */
package com.melrenia.zhbraceletsdk.scan;

import com.melrenia.zhbraceletsdk.linstener.ScannerListener;

public class ScanDevice {
    /**
     * Created with this object, so scans, listeners and pending retries are never shared between
     * two ScanDevice instances.
     */
    private BleScanner mFatherScanDevice = new BleScanner();

    /**
     * 添加搜索的监听接口
     * @param mScannerListener
     */
    public void addScannerListener(ScannerListener mScannerListener) {
        mFatherScanDevice.addListener(mScannerListener);
    }

    /**
     * 移除搜索监听器
     */
    public void removeScannerListener(ScannerListener mScannerListener) {
        mFatherScanDevice.removeListener(mScannerListener);
    }

    /**
     * 开始搜索设备
     */
    public void startSCan(){
        mFatherScanDevice.startScan();
    }

    /**
     * 停止搜索设备
     */
    public void stopSCan(){
        // Also cancels any retry still waiting for the radio to turn on.
        mFatherScanDevice.stopScan();
    }
}
