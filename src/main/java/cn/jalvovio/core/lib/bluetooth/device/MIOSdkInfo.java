/*
 * Handles a standard Heart Rate sensor and turns its measurement notifications into a JSON heart
 * rate. Service discovery just enables notifications on the measurement characteristic. Every
 * read, write and descriptor call is pinned to that service, characteristic and CCC descriptor.
 * parse receives each notification as space-separated hex bytes and reads the flags and an 8- or
 * 16-bit rate. It drops readings without skin contact and readings with a zero rate.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MIO 运动心率手环，标准蓝牙心率服务（Heart Rate 0x180D）
 * 心率由 Heart Rate Measurement（0x2A37）通知送出：
 * [flags][心率 1 字节，flags bit0 为 1 时 2 字节小端]...；
 * flags bit1~2 为 2 表示支持接触检测但未贴合皮肤，此时不上报。
 */
public class MIOSdkInfo extends DeviceInfo {
    private static final String MI_SERVICE_ID = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "MIO";
    private String deviceMac = "";

    public MIOSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // The callback is kept so later results can reach it.
        this.mIDeviceCallback = mIDeviceCallback;
        enableNotificationOfCharacteristic(mIDeviceCallback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
        super.writeDataToDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, value);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    /**
     * 只解析通知（类型 4）；未贴合皮肤或心率为 0 时返回 "{}"，不上报
     */
    @Override
    public String parse(int uuidType, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + uuidType + " 心率数据解析 " + data);
        if (uuidType != 4 || data == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        String[] strings = data.trim().split(" ");
        // At least the flags and one rate byte are needed; with less, the result is an empty
        // object.
        if (strings.length < 2) {
            return json.toString();
        }
        int flags = getInt(strings[0]);
        int heartRate = getInt(strings[1]);
        // Bit0 selects the 16-bit little-endian format, so "01 2C 01" gives 0x012C = 300. If the
        // second byte is missing, the low byte alone is used.
        if ((flags & 0x01) != 0 && strings.length >= 3) {
            heartRate |= getInt(strings[2]) << 8;
        }
        // Masking bits 1-2, the value 0x04 means contact detection is supported but no contact is
        // sensed. 0x06 (contact) and 0x00 or 0x02 pass. For example, flags 0x16 followed by "48"
        // reports 72.
        if ((flags & 0x06) == 0x04 || heartRate == 0) {//未贴合皮肤
            return json.toString();
        }
        try {
            json.put("deviceType", 8);
            json.put("HeartRate", heartRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Converts a hex token to an int; non-hex input throws NumberFormatException.
     */
    private static int getInt(String temp) {
        return Integer.valueOf(temp, 16);
    }
}
