/*
 * Talks to the device over plain GATT. Once services are found, it subscribes to
 * MI_SERVICE_CHAR_ID, writes READ_SYSTEM to MI_SERVICE_CHAR_ID2 and arms getResult. parse scans
 * type-4 text, given as space-separated hex bytes, for a frame whose tokens 1 to 3 are FF FF 49.
 * It turns tokens 5, 6 and 7 into xinlv, gaoya and diya in JSON with deviceType 3.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XiEnBPInfo extends DeviceInfo {

    private  static final String MI_SERVICE_ID =  "01000000-0000-0000-0000-000000000080";
    private  static final String MI_SERVICE_CHAR_ID =  "02000000-0000-0000-0000-000000000080";
    private  static final String MI_SERVICE_CHAR_ID2 =  "05000000-0000-0000-0000-000000000080";
    private  static final String MI_SERVICE_CHAR_DES_ID =  "";



    private String deviceName ="LD";
    private String deviceMac = "";
    /**
     * Armed by onServicesDiscovered and cleared by parse once a frame with three positive values
     * arrives. While it is false, parse returns "{}" for every input.
     */
    private boolean getResult = false;

    public XiEnBPInfo(Context context) {
        this(context, null);
    }

    public XiEnBPInfo(Context context, MMBluetooth mmBLuetooth) {
        super(context, mmBLuetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public static final byte[] READ_SYSTEM = {(byte) 0xFF,(byte) 0xFF,(byte) 0x05,(byte) 0x01,(byte) 0xFA};

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        super.enableNotificationOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        super.readDataFromCharacteristic(callback,  MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] bytes) {
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID,  MI_SERVICE_CHAR_ID2, bytes);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback,  MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        super.readDataFromDescriptor(callback,  MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] bytes) {
        super.writeDataToDescriptor(callback,  MI_SERVICE_ID, MI_SERVICE_CHAR_ID,  MI_SERVICE_CHAR_DES_ID, bytes);
    }


    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // Notification is enabled before the command is written, so the device's reply has a
        // subscriber.
        enableNotificationOfCharacteristic(callback);
        writeDataToCharacteristic(callback, READ_SYSTEM);
        getResult =  true;
    }


    @Override
    public String parse(int type, String jsonString) {
        JSONObject jsonObject = new JSONObject();
        
        
        switch (type) {
            case 4:

                BleLog.e(TAG, " parse ------ data "+ jsonString);

                String[] strings = jsonString.split(" ");

                // At least eight tokens are needed so that indexes 5 to 7 exist, and the header
                // match is case-sensitive, so "ff" fails. Example: "00 FF FF 49 00 48 78 50" gives
                // xinlv 72, gaoya 120 and diya 80.
                if(strings.length > 7 && strings[1].equals("FF") && strings[2].equals("FF") && strings[3].equals("49") && getResult) {
                    // A non-hex token throws NumberFormatException, which the JSONException
                    // handler below does not catch.
                    int xinlv = getInt(strings[5]);
                    int gaoya = getInt(strings[6]);
                    int diya = getInt(strings[7]);

                    // Values are read as unsigned bytes, from 0 to 255. A
                    // reading with any value of zero or less keeps getResult set, and the next
                    // frame is still accepted.
                    if(xinlv > 0 && gaoya > 0 && diya > 0){
                        getResult = false;
                    }
                    // The object is filled even when a value is zero, so such a frame still yields
                    // output.
                    try {
                        jsonObject.put("deviceType", 3);
                        jsonObject.put("gaoya", gaoya);
                        jsonObject.put("diya", diya);
                        jsonObject.put("xinlv", xinlv);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return jsonObject.toString();
    }

    private static byte getbyte(String hexStr) {
        // Narrowing to byte wraps values above 7F, so "FF" becomes -1, whereas getInt returns 255.
        return (byte) Integer.parseInt(hexStr, 16);
    }

    private static int getInt(String hexStr) {
        return Integer.parseInt(hexStr, 16);
    }

}
