/*
 * Reads a glucose meter over BLE, taking one reading per connection. Discovery enables
 * notifications on characteristic 1002 and its descriptor and sets isGetResult. parse turns a type
 * 4 notification into ints and, on the first frame whose byte 4 is 0x40 or 0x41, computes the
 * value from bytes 17 and 18. It then clears isGetResult, so later frames are ignored until the
 * next discovery. Writes go to characteristic 1001, while reads and notifications use 1002.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BJGlucoseInfo extends DeviceInfo {

    private static final String MI_SERVICE_ID = "00001000-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_CHAR_ID = "00001002-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_CHAR_ID2 = "00001001-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "BeneCheck";
    private String deviceMac = "";

    //是否在等待读取血糖值
    private boolean isGetResult = false;

    public BJGlucoseInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BJGlucoseInfo(Context context){
        this(context,null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);
        // Set after notifications are requested, so the next matching frame is accepted as the
        // reading.
        isGetResult = true;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID2, bytes);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        // Descriptor writes target the configuration descriptor under 1001, while reads and
        // notifications use the one under 1002.
        super.writeDataToDescriptor(mIDeviceCallback,MI_SERVICE_ID,MI_SERVICE_CHAR_ID2,MI_SERVICE_CHAR_DES_ID,bytes);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback,MI_SERVICE_ID,MI_SERVICE_CHAR_ID,MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback,MI_SERVICE_ID,MI_SERVICE_CHAR_ID,MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int UUID_TYPE, String resultStr) {
        BleLog.e(TAG, "UUID_TYPE==" + UUID_TYPE + " 百捷血糖仪 数据解析 " + resultStr);
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                String[] strArr = resultStr.split(" ");
                BleLog.e(TAG, "bg.length==" + strArr.length);
                int[] notify = new int[strArr.length];
                for (int i = 0; i < strArr.length; i++) {
                    // Every token is parsed as hex; the frame needs at least 19 tokens, because
                    // index 18 is read when byte 4 matches.
                    notify[i] = Integer.parseInt(strArr[i], 16);
                }
                BleLog.e(TAG, "notify[4]==" + notify[4]);
                if ((notify[4] == 0x40 || notify[4] == 0x41) && isGetResult) {
                    // Cleared before the value is computed, so a repeated result frame does not
                    // produce a second reading.
                    isGetResult = false;
                    // Little-endian 16-bit value divided by 18, in double arithmetic: byte 17 =
                    // 0x6C (108) and byte 18 = 0 give 6.0.
                    double glucose = (notify[17] + (notify[18] * 256.0)) / 18;
                    BleLog.e(TAG, "test value==" + glucose);
                    try {
                        json.put("deviceType", 4);
                        json.put("glucoseValue", glucose);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
        // Returns "{}" when the type is not 4 or no reading was taken.
        return json.toString();
    }
}
