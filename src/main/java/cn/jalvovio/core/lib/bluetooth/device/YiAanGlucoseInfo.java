/*
 * Talks to a blood-glucose meter over the FFE0 service and its FFE1 characteristic, and turns its
 * notifications into JSON. onServicesDiscovered enables notifications on the characteristic and
 * its descriptor and arms isGetResult. parse then reads the type byte of each packet and, for a
 * glucose packet, returns the value once per arming. The read, write and notify overrides only
 * fill in the fixed service, characteristic and descriptor UUIDs for the base class calls.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易安血糖仪
 *
 */

public class YiAanGlucoseInfo extends DeviceInfo {

    public YiAanGlucoseInfo(Context context) {
        this(context, null);
    }

    private final static String MI_SERVICE_ID = "0000FFE0-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_ID = "0000FFE1-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Name given to the base class at construction; the MAC stays empty.
     */
    private String deviceName = "JHBG";
    private String deviceMac = "";
    /**
     * Arms the glucose report: set by onServicesDiscovered and by a type 0x02 packet, and cleared
     * after one value is returned, so a repeated 0x06 packet yields "{}".
     */
    private boolean isGetResult = false;

    public YiAanGlucoseInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * 服务列表发现
     *
     * @param iDeviceCallback
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
        enableNotificationOfCharacteristic(iDeviceCallback);
        enableNotificationOfDescriptor(iDeviceCallback);
        isGetResult = true;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] data) {
        super.writeDataToCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, data);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] data) {
        super.writeDataToDescriptor(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, data);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
        super.readDataFromCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
        super.readDataFromDescriptor(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
        super.enableNotificationOfDescriptor(iDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int code, String dataStr) {
        BleLog.e(TAG, "UUID_TYPE==" + code + " 一安血糖仪 数据解析 " + dataStr);

        JSONObject jsonObject = new JSONObject();

        // Only code 4 is parsed; any other code returns the empty object "{}".
        switch (code) {
            case 4:
                // dataStr must hold space-separated hex tokens, so "0A" becomes 10; a non-hex
                // token throws NumberFormatException, and fewer than four tokens throw
                // ArrayIndexOutOfBoundsException at bytes[3].
                String[] substr = dataStr.split(" ");
                int[] bytes = new int[substr.length];
                for (int i = 0; i < substr.length; i += 1) {
                    bytes[i] = Integer.parseInt(substr[i], 16);
                }
                int type = bytes[3];
                BleLog.e(TAG, " 一安血糖仪 type ===" + type);
                switch (type) {
                    case 0x02:
                        isGetResult = true;
                        break;
                    case 0x04:
                        int is_current_battery = bytes[4];
                        try {
                            // This type returns {"deviceType":-1} and nothing else.
                            jsonObject.put("deviceType", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0x06:// 血糖值
                        if (isGetResult) {
                            // Big-endian value in bytes 11 and 12, in tenths: 0x00 and 0x5A give
                            // (0 × 256 + 90) / 10.0 = 9.0. The packet needs at least 13 tokens.
                            double fcal = (bytes[11] * 256 + bytes[12]) / 10.0;
                            BleLog.e(TAG, " 一安血糖仪 血糖值 " + fcal);
                            try {
                                jsonObject.put("deviceType", 4);
                                jsonObject.put("glucoseValue", fcal);
                                isGetResult = false;
                                return jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 0x08:
                        // Answers with a fixed six-byte command through the inherited
                        // mIDeviceCallback; the parse result is then the empty object.
                        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray("A5 1A 03 80 10 93"));
                        break;
                    default:
                        break;
                }
                break;
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same hex-token format as parse; each int is cast to a signed byte, so "FF" parses
     * to 255 and is stored and logged as -1.
     */
    public byte[] StringToByteArray(String data) {    // A5 1A 03 80 10 93
        String[] strings = data.split(" ");

        byte[] bytes = new byte[strings.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(strings[i], 16);
            BleLog.e(TAG, "StringToByteArray　" + i + "  " + bytes[i]);
        }
        return bytes;
    }
}
