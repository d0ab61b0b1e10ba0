/*
 * Reads a blood-pressure monitor over one notify characteristic, fff4, which also receives the
 * start command. Discovery enables notifications on fff4 and its configuration descriptor, then
 * writes a fixed 8-byte command built by StringToByteArray. parse decodes type 4 frames whose
 * third token is "29" into gaoya, diya and xinlv. Each of these is a 9-bit value whose high bit
 * comes from token 3 and whose low byte comes from a later token. Every call returns a JSON
 * string, and it is "{}" when nothing was decoded.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaolaiteBPInfo extends DeviceInfo {

    private static final String MI_SERVICE_ID = "0000fff0-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_CHAR_ID = "0000fff4-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "WBP";
    /**
     * Default address passed to setDeviceMac by the constructor.
     */
    private String deviceMac = "20:91:48:C2:08:06";

    public BaolaiteBPInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BaolaiteBPInfo(Context context){
        this(context,null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);
        // Converted to the bytes AA 06 78 00 00 00 00 7E by StringToByteArray.
        String value = "AA 06 78 00 00 00 00 7E";
        writeDataToCharacteristic(mIDeviceCallback, StringToByteArray(value));
    }

    /**
     * Splits on single spaces and parses each token as hex, so "AA" becomes (byte) 0xAA, logged as
     * -86; a double space yields an empty token that parseInt rejects.
     */
    public byte[] StringToByteArray(String Value) {
        String[] split = Value.split(" ");
        byte[] sendStr = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            sendStr[i] = (byte) Integer.parseInt(split[i], 16);
            BleLog.e(TAG, "StringToByteArray　" + i + "  " + sendStr[i]);
        }
        return sendStr;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, bytes);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback,MI_SERVICE_ID,MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback,MI_SERVICE_ID,MI_SERVICE_CHAR_ID,MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int UUID_TYPE, String resultStr) {
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                String[] str = resultStr.split(" ");
                BleLog.e(TAG, " parse ------ " + resultStr);
                // The third token is the frame type; only "29" carries a measurement.
                if (str[2].equals("29")) {
                    // str[3] 的各位是高压、低压、心率的高位
                    int gaoya = getbyte(str[3]) & 0x01;
                    int diya = (getbyte(str[3]) >> 1) & 0x01;
                    int xinlv = (getbyte(str[3]) >> 3) & 0x01;
                    // 9-bit value: token 3 = "01" and token 5 = "2C" give 256 + 44 = 300.
                    gaoya = gaoya * 256 + getInt(str[5]);
                    int diyaLow = getInt(str[6]);
                    int xinlvLow = getInt(str[8]);
                    // When token 5 is "AA", diya and xinlv are read one position later (tokens 7
                    // and 9); gaoya still uses token 5, which is 170.
                    if (str[5].equals("AA")) {
                        diyaLow = getInt(str[7]);
                        xinlvLow = getInt(str[9]);
                    }
                    diya = diya * 256 + diyaLow;
                    // For example, with bit 3 clear and token 8 = "48", xinlv is 72.
                    xinlv = xinlv * 256 + xinlvLow;
                    try {
                        json.put("deviceType", 3);
                        json.put("gaoya", gaoya);
                        json.put("diya", diya);
                        json.put("xinlv", xinlv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // "{}" unless a type 4 frame with type "29" was decoded.
        return json.toString();
    }

    /**
     * Signed byte, used only for the bit tests in parse.
     */
    private static byte getbyte(String a) {
        return (byte) Integer.parseInt(a, 16);
    }

    private static int getInt(String a) {
        return Integer.parseInt(a, 16);
    }
}
