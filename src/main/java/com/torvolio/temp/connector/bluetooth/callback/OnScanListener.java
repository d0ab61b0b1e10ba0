/*
 * Scan callback base: subclasses must implement onDeviceFound, while the start, stop and cancel
 * hooks default to doing nothing.
 */
package com.torvolio.temp.connector.bluetooth.callback;

import com.torvolio.temp.connector.bean.DeviceBean;

public abstract class OnScanListener
{
    public abstract void onDeviceFound(DeviceBean bean);

    public void onScanStart()
    {
    }

    public void onScanStopped()
    {
    }

    public void onScanCanceled()
    {
    }
}
