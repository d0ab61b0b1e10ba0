/*
 * Turns indicated packets from a BLE measuring device into a JSON result with deviceType 3. On
 * service discovery, the overridden notification hook enables indication on the single measurement
 * characteristic. parse then reads the packet as space-separated hex tokens and adds pairs of them
 * into three integers.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OMLBPInfo extends DeviceInfo {
    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";



    private String deviceName = "BLEsmart";

    public OMLBPInfo(Context context) {
        this(context, null);
    }

    public OMLBPInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Goes through the override below, so discovery enables indication rather than
        // notification.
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
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        // Despite the method name, this enables indication on the measurement characteristic.
        super.enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);//获取data数据
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);

    }
    public static final byte[] ENABLE_INDICATION_VALUE = new byte[] {
            (byte) (0x02), (byte) (0x00)
    };

    /**
     * Only uuidType 6 fills the object; any other type returns an empty JSON object. Each token is
     * read as hex and each pair of values is added, so in "xx 7A 00" tokens 1 and 2 give 122 + 0 =
     * 122 for gaoya. The packet needs at least 16 tokens or the indexing throws.
     */
    @Override
    public String parse(int uuidType, String arrays) {
        JSONObject object = new JSONObject();
        String[] strings = null;
        switch (uuidType) {

            case 6://血压
                BleLog.e(TAG, " parse ------ data " + arrays);
                strings = arrays.split(" ");
                int i1 = getInt(strings[1]);
                int i2 = getInt(strings[2]);
                int i3 = getInt(strings[3]);
                int i4 = getInt(strings[4]);
                int i5 = getInt(strings[5]);
                int i6 = getInt(strings[6]);
                int i14 = getInt(strings[14]);
                int i15 = getInt(strings[15]);
                int gaoya = i1 + i2;
                int diya = i3 + i4;
                int xinlv = i14 + i15;
                try {
                    object.put("deviceType", 3);
                    object.put("gaoya", gaoya);
                    object.put("diya", diya);
                    object.put("xinlv", xinlv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return object.toString();
    }

    private static byte getbyte(String temp) {
        return (byte) Integer.parseInt(temp, 16);
    }

    /**
     * Parses a hex token such as "7A" into 122; non-hex text throws NumberFormatException.
     */
    private static int getInt(String temp) {
        return Integer.valueOf(temp, 16);
    }
}
