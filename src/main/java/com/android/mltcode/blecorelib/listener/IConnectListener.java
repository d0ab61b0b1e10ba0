/*
 * Receives each DeviceStatus change of the link, and the address of a device that failed to
 * connect.
 */
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.IBleDevice;

/**
 * 连接状态
 */
public interface IConnectListener {
    void onConectListener(IBleDevice.DeviceStatus deviceStatus);

    void onConnectFailure(String address);
}
