/*
 * Callback for the reconnect loop set up through IBleDevice.setAutoConnect.
 */
package com.android.mltcode.blecorelib.listener;

/**
 * 自动重连：是否正在重连，第几次
 */
public interface IAutoConnectListener {
    void onAutoConnectStateChange(boolean connecting, int times);
}
