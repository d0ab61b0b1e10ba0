/*
 * Reads an oxygen value and a heart rate from notifications on service FFE0, characteristic FFE1,
 * where the same UUID also serves as the descriptor ID. onServicesDiscovered enables notification
 * on the characteristic first and then on the descriptor. parse tracks frames with two fields:
 * is41 marks that an AA 4C 41 header frame was seen, and count decides when bytes 16 and 17 of the
 * current frame are taken as the two values. count is seeded with the header frame's length and
 * doubled on each later frame.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONObject;

public class BaolaiteSPO2HInfo extends DeviceInfo {

    private String deviceName = "BLT";
    private String deviceMac = "";

    // 心跳血氧
    private final static String MI_SERVICE_ID = "0000FFE0-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_ID = "0000FFE1-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_DES_ID = MI_SERVICE_CHAR_ID;// 这里和特征值是一样的

    /**
     * Starts at 0, and doubling 0 keeps it 0, so values are read only after a header frame has set
     * it.
     */
    private int count = 0;

    private boolean is41 = false;

    public BaolaiteSPO2HInfo(Context context, MMBluetooth mm) {
        super(context, mm);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        count = 0;
    }

    public BaolaiteSPO2HInfo(Context context) {
        this(context, null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, bytes);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, bytes);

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

    @Override
    public String parse(int type, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + type + " 数据解析 " + data);
        JSONObject jsonObject = new JSONObject();

        switch (type) {

            case 4: {

                String[] hexValue = data.split(" ");

                int da[] = new int[hexValue.length];
                for (int i = 0; i < hexValue.length; i++) {
                    da[i] = Integer.parseInt(hexValue[i], 16);
                }
                BleLog.e(TAG, "parse------data=" + data + "  size ====" + da.length);

                if (da.length >= 3 && da[0] == 0xAA && da[1] == 0x4C && da[2] == 0x41) {

                    count = da.length;
                    is41 = true;

                } else {
                    // Each non-header frame doubles count whatever its own length. A 12-byte
                    // header gives 12, the next frame gives 24, which lies in the 21 to 40 window,
                    // and the frame after that gives 48, which is past it.
                    count += count;

                }
                // Any token that is not hex makes parseInt throw before this point, outside the
                // try. A frame shorter than three bytes is treated as one without the header.
                if (is41 && count > 20 && count <= 40) {// 收到AA 4C 41包后，在这个长度范围内取血氧和心率

                    // These stay -1 only if a read below throws, and then nothing is added to the
                    // JSON.
                    int spO2 = -1;
                    int heartRate = -1;

                    try {
                        // Values come from positions 16 and 17 of whichever frame brings count
                        // into range, header or not. A frame shorter than 18 values throws here
                        // and the catch logs it, and is41 stays set for the next frame.
                        spO2 = da[16];
                        BleLog.e(TAG, "parse------spO2=" + spO2);
                        heartRate = da[17];
                        BleLog.e(TAG, "parse------heartRate=" + heartRate);

                        is41 = false;

                        // An oxygen value of 127 or a heart rate of 255 leaves the object empty,
                        // so control falls through and "{}" is returned. is41 is already cleared,
                        // so a new header frame is needed.
                        if (spO2 == 127 || heartRate == 255) {//如果血氧和脉率其中一个值超界，返回空的字符串

                        } else {
                            jsonObject.put("deviceType", 9);
                            jsonObject.put("spO2", spO2);
                            jsonObject.put("heartRate", heartRate);
                            return jsonObject.toString();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            break;
        }

        // Other types, frames outside the window, rejected values and caught exceptions all end
        // here with "{}".
        return jsonObject.toString();
    }

    /**
     * 把”AA 55 01 1F 1F 00“这类型的字符串转成byte[]
     */
    public byte[] StringToByteArray(String data) {
        // Each token is parsed as base 16 and cast to a byte, so FF becomes -1 and values above FF
        // keep only their low eight bits. A non-hex token throws NumberFormatException.
        String[] hexValue = data.split(" ");

        byte sen[] = new byte[hexValue.length];

        int len = sen.length;

        for (int j = 0; j < len; j++) {
            int b = Integer.parseInt(hexValue[j], 16);
            sen[j] = (byte) b;
            BleLog.e(TAG, "StringToByteArray　" + j + "  " + sen[j]);
        }

        return sen;
    }

}
