package com.cyrevo.sdk.bt;

import android.bluetooth.BluetoothDevice;

/**
 * Decides which scanned devices count as candidates.
 */
public interface IDeviceFilter {

    /**
     * 过滤设备
     *
     * @param device
     * @return
     */
    boolean filter(BluetoothDevice device);
}
