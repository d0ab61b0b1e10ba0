package com.ixlevia.ble.callback;

import com.ixlevia.ble.bean.ScanResult;

/**
 * Scan listener
 *
 */
public abstract class OnScanListener {

    /**
     * device found
     *
     * @param result scan result
     */
    public abstract void onScanResult(ScanResult result);

    /**
     * scan stopped by its timeout
     */
    public void onScanFinish() {

    }
}
