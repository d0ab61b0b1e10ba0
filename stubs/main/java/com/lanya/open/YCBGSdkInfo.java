package com.lanya.open;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.DeviceInfo;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Yicheng glucose meter maker's driver (com.lanya.open.YCBGSdkInfo; the maker's library, which no
 * registry serves, builds it on the SDK's DeviceInfo). It talks to the meter through the SDK's own GATT helpers.
 * <p>The meter: service 0000fff0-..., it notifies on 0000fff1-... (the app writes 0000fff2-...). Once
 * notifications are on, the meter sends each new result: A5 01 yy MM dd HH mm [glucose x10 hi][lo] check,
 * or an error A5 02 [code] check (E-1...: no reading), check being the XOR of the bytes before it.
 * A result gives {"deviceType":4,"glucoseValue":mmol/L}; a value outside 1.1-33.3 mmol/L or an error frame gives
 * {"deviceType":-1} as the SDK's other glucose drivers do; a frame with a wrong check or of another kind gives
 * nothing.
 */
public class YCBGSdkInfo extends DeviceInfo {
    private static final String SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_ID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_ID = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String DESCRIPTOR_ID = "00002902-0000-1000-8000-00805f9b34fb";

    public YCBGSdkInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        setDeviceName("YC-BG");
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        if (mIDeviceCallback == null) {
            mIDeviceCallback = callback;
            enableNotificationOfCharacteristic(callback);
        }
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        super.writeDataToCharacteristic(callback, SERVICE_ID, WRITE_ID, data);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        super.writeDataToDescriptor(callback, SERVICE_ID, NOTIFY_ID, DESCRIPTOR_ID, data);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        super.readDataFromCharacteristic(callback, SERVICE_ID, NOTIFY_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        super.readDataFromDescriptor(callback, SERVICE_ID, NOTIFY_ID, DESCRIPTOR_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        super.enableNotificationOfCharacteristic(callback, SERVICE_ID, NOTIFY_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback, SERVICE_ID, NOTIFY_ID, DESCRIPTOR_ID);
    }

    @Override
    public String parse(int type, String data) {
        BleLog.e(TAG, "parse " + type + " " + data);
        if (type != 4 || data == null) {
            return null;
        }
        String[] hex = data.trim().split(" ");
        int[] f = new int[hex.length];
        int check = 0;
        try {
            for (int i = 0; i < hex.length; i++) {
                f[i] = Integer.parseInt(hex[i], 16);
                if (i < hex.length - 1) {
                    check ^= f[i];
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (f.length < 4 || f[0] != 0xA5 || check != f[f.length - 1]) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            if (f[1] == 0x01 && f.length == 10) {
                double value = ((f[7] << 8) | f[8]) / 10d;
                if (value < 1.1 || value > 33.3) {
                    result.put("deviceType", -1);
                } else {
                    result.put("deviceType", 4);
                    result.put("glucoseValue", value);
                }
            } else if (f[1] == 0x02) {
                result.put("deviceType", -1);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return result.toString();
    }
}
