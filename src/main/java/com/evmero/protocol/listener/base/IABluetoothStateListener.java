/*
 * Callback that reports a change of the phone's Bluetooth switch as one boolean.
 */
package com.evmero.protocol.listener.base;

/**
 * 手机蓝牙开关监听
 */
public interface IABluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
