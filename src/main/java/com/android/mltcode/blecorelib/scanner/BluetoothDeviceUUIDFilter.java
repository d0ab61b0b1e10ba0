/*
 * Keeps a scan result only when its advertisement lists the band's service UUID from CmdManager.
 */
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.android.mltcode.blecorelib.encode.CmdManager;

import java.util.List;

/**
 * 只留下广播了手环服务 UUID 的设备
 */
public class BluetoothDeviceUUIDFilter implements BluetoothDeviceFilter {
    @Override
    public boolean accept(ScanResult result) {
        // A result without a scan record can't be checked, so it is dropped.
        if (result.getScanRecord() == null) {
            return false;
        }
        List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
        // ParcelUuid equality compares the wrapped UUID, so a new wrapper matches the advertised
        // one.
        return uuids != null && uuids.contains(new ParcelUuid(CmdManager.SERVICE_UUID));
    }
}
