package com.ixlevia.ble.callback;

import com.ixlevia.ble.bean.ScanResult;

/**
 * Connect state changed listener
 *
 */
public abstract class OnConnectListener {

    /**
     * connect success
     */
    public void onConnectSuccess() {

    }

    /**
     * connect success
     *
     * @param result scan result
     */
    public void onConnectSuccess(ScanResult result) {

    }

    /**
     * connect failed
     */
    public void onConnectFaild() {

    }

    /**
     * disconnected
     */
    public void onDisconnect() {

    }
}
