/*
 * Decodes notified frames from service FFE0, characteristic FFE1, into a JSON string with a
 * temperature. onServicesDiscovered turns on notifications for that characteristic. Each frame
 * arrives in parse as space-separated hex tokens. The last formatted temperature is kept in
 * lastTem, so frames without a reading still report a value.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BaolaiteInfo extends DeviceInfo {

    private String deviceName = "BLT_MODT";
    private String deviceMac = "";

    private final static String MI_SERVICE_ID = "0000FFE0-0000-1000-8000-00805f9b34fb";
    private final static String MI_SERVICE_CHAR_ID = "0000FFE1-0000-1000-8000-00805f9b34fb";

    /**
     * Last temperature string sent out. Frames that carry no reading repeat it, and before the
     * first reading it is "0.00".
     */
    private String lastTem = "0.00";

    public BaolaiteInfo(Context context, MMBluetooth mm) {
        super(context, mm);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public BaolaiteInfo(Context context) {
        this(context, null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        enableNotificationOfCharacteristic(mIDeviceCallback);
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
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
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

    }

    @Override
    public String parse(int type, String data) {
        JSONObject jsonObject = new JSONObject();

        // Only type 4 is decoded; any other type returns the empty object "{}". Hex tokens reach
        // Integer.parseInt outside any NumberFormatException handler, so a non-hex token throws
        // out of parse.
        switch (type) {

            case 4:
                String str[] = data.split(" ");
                try {
                    jsonObject.put("deviceType", 5);

                    if (str.length > 3 && str[2].equals("11")) {
                        BleLog.e(TAG, " parse ------ " + data);

                        String tempLowStr = str[4];
                        // The reading is little-endian: token 4 is the low byte and the high byte
                        // is normally token 5. When token 4 is AA, the high byte is read from
                        // token 6 instead.
                        String tempHightStr = tempLowStr.toUpperCase().equals("AA") ? str[6] : str[5];

                        int hightStr = Integer.parseInt(tempHightStr, 16); // 16进制;
                        int lowStr = Integer.parseInt(tempLowStr, 16); // 16进制;

                        // Example: low 2C (44) and high 0E (14) give 44 + 14 * 256 = 3628, which
                        // the next step scales to 36.28 and the format below writes as "36.3".
                        float finalTem = lowStr + hightStr * 256;

                        finalTem *= 0.01F;

                        BleLog.e(TAG, " parse ------ temperature  " + finalTem);

                        DecimalFormat df = new DecimalFormat("0.0");

                        String textStr = df.format(finalTem);

                        jsonObject.put("temperature", textStr);
                        lastTem = textStr;
                    } else {
                        jsonObject.put("temperature", lastTem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
        return jsonObject.toString();
    }

}
