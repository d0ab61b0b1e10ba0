/*
 * Base DeviceInfo subclass whose constructors pass the Context, and optionally an MMBluetooth,
 * straight to DeviceInfo; all its overrides are empty or return null.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiBP;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;

public class KangTaiBaseInfo extends DeviceInfo {
    /**
     * Starts empty rather than null; nothing in this class assigns it.
     */
    protected String deviceName = "";

    public KangTaiBaseInfo(Context context) {
        super(context);
    }

    public KangTaiBaseInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
    }

    /**
     * Ignores type and result and returns null, so callers must handle a null parse result.
     */
    @Override
    public String parse(int type, String result) {
        return null;
    }

    /**
     * From here down no method uses deviceCallback or value, so no callback ever fires from this
     * class.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback deviceCallback) {

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback deviceCallback) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback deviceCallback, byte[] value) {

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback deviceCallback) {

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback deviceCallback) {

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback deviceCallback, byte[] value) {

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback deviceCallback) {

    }
}
