/*
 * Talks to a device on one GATT service. On service discovery it enables notifications on the read
 * characteristic, then writes the one-byte command AMDA to the write characteristic. parse takes a
 * notification given as space-separated hex tokens and returns JSON with deviceType 3 plus gaoya,
 * diya and xinlv from tokens 3, 4 and 2. It returns null when the token-4 value is one of the
 * codes isCheckError lists.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KKBPInfo extends DeviceInfo {
    private String deviceName = "YMETECH";
    private String deviceMac;

    private static final String UUID_SERVICE_YMETECH = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_YMETECH_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String UUID_YMETECH_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_YMETECH_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * AMDA is {0x0A} and AMDB is {0x0B}, each a one-byte array.
     */
    public static final byte[] AMDA = getValue("A");
    public static final byte[] AMDB = getValue("B");


    /**
     * Parses the string as hex and keeps the low 8 bits: "A" gives {10}. Non-hex input throws
     * NumberFormatException during class initialization.
     */
    private static byte[] getValue(String value) {
        return new byte[]{(byte) (Integer.parseInt(value, 16) & 0xFF)};
    }


    public KKBPInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        // deviceName has been initialized by this point, but deviceMac has no initializer, so null
        // is passed here.
        setDeviceMac(deviceMac);

    }

    public KKBPInfo(Context context) {
        this(context, null);

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mmBluetooth) {
        super.enableNotificationOfCharacteristic(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_READ);

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mmBluetooth) {
        super.enableNotificationOfDescriptor(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_READ, UUID_YMETECH_DESCRIPTOR);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mmBluetooth) {
        // Notifications are enabled before AMDA is written, so the device's notifications can be
        // delivered as they come in.
        enableNotificationOfCharacteristic(mmBluetooth);
        enableNotificationOfDescriptor(mmBluetooth);
        writeDataToCharacteristic(mmBluetooth, KKBPInfo.AMDA);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mmBluetooth) {
        super.readDataFromCharacteristic(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_READ);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mmBluetooth, byte[] values) {
        super.writeDataToCharacteristic(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_WRITE, values);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mmBluetooth) {
        super.readDataFromDescriptor(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_READ, UUID_YMETECH_DESCRIPTOR);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mmBluetooth, byte[] values) {
        super.writeDataToDescriptor(mmBluetooth, UUID_SERVICE_YMETECH, UUID_YMETECH_WRITE, UUID_YMETECH_DESCRIPTOR, values);
    }


    @Override
    public String parse(int type, String data) {
        JSONObject jsonObject = new JSONObject();
        switch (type) {
            case 4:
                BleLog.e(TAG, " parse ------ data " + data);
                if (!TextUtils.isEmpty(data)) {
                    String[] splits = data.split(" ");
                    // Tokens up to index 4 are read, so at least five are needed; tokens 0 and 1
                    // are ignored. For example, "… … 48 78 50" gives xinlv 0x48 = 72, gaoya 0x78 =
                    // 120 and diya 0x50 = 80.
                    if (splits.length >= 5) {
                        int height = getInt(splits[3]);
                        int low = getInt(splits[4]);
                        int heart = getInt(splits[2]);
                        // When the token-4 value is a listed code, no JSON is built and parse
                        // returns null.
                        if (!isCheckError(low)) {
                            try {
                                jsonObject.put("deviceType", 3);
                                jsonObject.put("gaoya", height);
                                jsonObject.put("diya", low);
                                jsonObject.put("xinlv", heart);
                                return jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Parses the token as hex. A non-hex token throws NumberFormatException, which parse does not
     * catch.
     */
    private static int getInt(String height) {
        return Integer.valueOf(height, 16);
    }


    /**
     * True for exactly eight values, 0xE1-0xE4 and 1, 2, 3, 5. For example, 0x04 and 0x50 both
     * give false.
     */
    public static boolean isCheckError(int splitoff) {
        return splitoff == 0xe1 ||
                splitoff == 0xe2 ||
                splitoff == 0xe3 ||
                splitoff == 0xe4 ||
                splitoff == 0x01 ||
                splitoff == 0x02 ||
                splitoff == 0x03 ||
                splitoff == 0x05
                ;

    }
}
