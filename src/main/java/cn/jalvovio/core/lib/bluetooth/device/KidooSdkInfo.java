/*
 * Handles a standard Health Thermometer and turns its temperature indications into a JSON reading.
 * Service discovery only enables indications on the measurement characteristic. Each indication
 * later reaches parse as a space-separated hex string, which is decoded as flags plus a 24-bit
 * mantissa and a signed exponent. The value is converted to Celsius when the flags mark Fahrenheit
 * and returned as deviceType plus a one-decimal temperature. All read, write and descriptor calls
 * are pinned to the same service, characteristic and CCC descriptor.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温计，标准蓝牙体温服务（Health Thermometer 0x1809）
 * 测量值由 Temperature Measurement（0x2A1C）以 indication 送出：
 * [flags][温度 4字节 IEEE-11073 FLOAT，小端][时间戳 7字节，flags bit1][类型 1字节，flags bit2]，
 * flags bit0 为 1 时单位是华氏度，换算为摄氏度后上报。
 */
public class KidooSdkInfo extends DeviceInfo {
    /**
     * The UUIDs are in the Bluetooth base UUID form; 0x2902 is the Client Characteristic
     * Configuration descriptor that switches indications on.
     */
    private static final String MI_SERVICE_ID = "00001809-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a1c-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "KIDOO";
    private String deviceMac = "";

    public KidooSdkInfo(Context context, MMBluetooth mmBluetooth) {
        this(context, mmBluetooth, "KIDOO");
    }

    /**
     * 同一标准体温服务的其他体温计只换设备名称
     */
    protected KidooSdkInfo(Context context, MMBluetooth mmBluetooth, String deviceName) {
        super(context, mmBluetooth);
        this.deviceName = deviceName;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        // 测量结果只以 indication 送出，发现服务后只需开启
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
        super.enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);//获取体温数据
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    /**
     * 只解析 indication（类型 6）；温度为 NaN 等特殊值（设备未测到）时返回 "{}"，不上报
     */
    @Override
    public String parse(int uuidType, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + uuidType + " 体温数据解析 " + data);
        if (uuidType != 6 || data == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        // Input looks like "00 6E 01 00 FF", one hex byte per token. Fewer than five tokens cannot
        // hold the flags plus the four FLOAT bytes, so an empty object is returned.
        String[] strings = data.trim().split(" ");
        if (strings.length < 5) {
            return obj.toString();
        }
        int flags = getInt(strings[0]);
        // Bytes 1 to 3 are little-endian, so "6E 01 00" gives 0x00016E = 366.
        int mantissa = getInt(strings[1]) | getInt(strings[2]) << 8 | getInt(strings[3]) << 16;
        // Casting to byte makes the exponent signed: FF becomes -1.
        int exponent = (byte) getInt(strings[4]);
        // 0x7FFFFF 为 NaN，0x800000 为 NRes，0x7FFFFE/0x800002 为正负无穷
        if (mantissa == 0x7FFFFF || mantissa == 0x800000 || mantissa == 0x7FFFFE || mantissa == 0x800002) {
            return obj.toString();
        }
        // A set bit 23 marks a negative mantissa; subtracting 2^24 sign-extends it, so 0xFFFFFF
        // becomes -1.
        if (mantissa >= 0x800000) {
            mantissa -= 0x1000000;
        }
        // A mantissa of 366 with exponent -1 gives 36.6. In Fahrenheit, mantissa 980 with exponent
        // -1 gives 98.0, which the conversion below turns into 36.666..., formatted as 36.7.
        double value = mantissa * Math.pow(10, exponent);
        if ((flags & 0x01) != 0) {//华氏度
            value = (value - 32) * 5 / 9;
        }
        try {
            DecimalFormat df = new DecimalFormat("0.0");//保留一位小数
            obj.put("deviceType", 5);
            obj.put("temperature", df.format(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Parses one hex token; a token that is not hex throws NumberFormatException out of parse.
     */
    private static int getInt(String temp) {
        return Integer.valueOf(temp, 16);
    }
}
