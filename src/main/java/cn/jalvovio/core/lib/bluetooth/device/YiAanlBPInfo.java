/*
 * Binds the generic DeviceInfo read, write and notification operations to one fixed service and
 * characteristic, and turns that device's hex-text frames into JSON. Once services are discovered,
 * it enables notifications and then writes two fixed command frames, which StringToByteArray
 * converts from text. Incoming frames reach parse as space-separated hex text. Only uuid type 4
 * with a 0xCC record byte produces readings.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class YiAanlBPInfo extends DeviceInfo {
    // service
    private static final String MI_SERVICE_ID = "0000FFF0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "0000FFF6-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "0000FFF6-0000-1000-8000-00805f9b34fb";

    private String deviceMac;
    private String deviceName = "FSRKB_BT";
    /**
     * Field initializers run after super returns, so deviceName already holds its default when it
     * is set here. deviceMac is never assigned, so it is passed as null.
     */
    public YiAanlBPInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
    }

    public YiAanlBPInfo(Context context) {
        this(context, null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Runs in full on every call, with no guard against repeats. Both notification enables are
        // issued before the two command frames are written.
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);

        final String cmdEnableUpload = "BE B0 01 B0 ce";
        // Each command string becomes one byte per space-separated token before writing, so this
        // frame is five bytes.
        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(cmdEnableUpload));

        final String syncBluetoothBpTime = "BE B0 01 C0 36";
        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(syncBluetoothBpTime));

    }

    /**
     * Each I/O override below forwards to the generic DeviceInfo method with this class's fixed
     * UUIDs, so callers never supply UUIDs themselves.
     */
    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] yiAnalBpCmd) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, yiAnalBpCmd);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
        super.writeDataToDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, data);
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
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }


    /**
     * Parses each space-separated token as base 16 and narrows it to a byte, so "0A FF" gives {10,
     * -1}. Values above FF keep only their low 8 bits. An empty token from doubled spaces, or a
     * non-hex token, throws NumberFormatException.
     */
    public byte[] StringToByteArray(String hexString) {
        String[] tokens = hexString.split(" ");
        int len = tokens.length;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(tokens[i], 16);
            BleLog.e(TAG, "StringToByteArray　" + i + "  " + bytes[i]);
        }
        return bytes;
    }

    @Override
    public String parse(int uuidTyep, String data) {
        JSONObject resultObj = new JSONObject();
        // Only uuid type 4 is handled. Any other type, and any frame whose fourth token is not
        // 0xCC, returns the empty object "{}".
        switch (uuidTyep) {
            case 4:
                BleLog.e(TAG, " parse ------ data " + data);
                // The frame needs at least four tokens to reach the type check, and seven once it
                // matches. Shorter input throws ArrayIndexOutOfBoundsException, and a non-hex
                // token throws NumberFormatException.
                String[] array = data.split(" ");
                int[] datas = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    int temp = Integer.parseInt(array[i],16);
                    datas[i] = temp;
                }

                // 0xCC: real-time measurement record
                if (datas[3] == 204) {
                    int gaoya = datas[4];
                    int diya = datas[5];
                    int xinlv = datas[6];
                    // A frame with only the first value nonzero carries no readings. For example,
                    // "BE B0 04 CC 64 00 00" gives {"deviceType":-1}.
                    if (gaoya != 0 && diya == 0 && xinlv == 0) {
                        try {
                            resultObj.put("deviceType", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Values are stored unscaled. "BE B0 04 CC 78 50 48" yields deviceType 3,
                        // gaoya 120, diya 80 and xinlv 72.
                        try {
                            resultObj.put("deviceType", 3);
                            resultObj.put("gaoya", gaoya);
                            resultObj.put("diya", diya);
                            resultObj.put("xinlv", xinlv);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        return resultObj.toString();
    }
}
