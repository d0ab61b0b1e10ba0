/*
 * Adapts a weight scale to the shared DeviceInfo BLE flow: every read, write and notification
 * request goes to one fixed service, characteristic and descriptor, and parse turns a notification
 * into a JSON weight record. After service discovery the characteristic's notification is enabled,
 * then its descriptor is written. parse splits the payload into hex byte tokens, takes the first
 * token as a record type, decodes the weight through displayData, and adds a BMI computed from the
 * height in personBean.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MiScaleInfo extends DeviceInfo {

    /**
     * Every override below passes these same UUIDs, so a change here moves all traffic for this
     * device.
     */
    private static final String MI_SERVICE_ID = "0000181d-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a9d-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "MI_SCALE";
    private String deviceMac = "";

    public MiScaleInfo(Context context) {
        this(context, null);
    }

    public MiScaleInfo(Context context, MMBluetooth ble) {
        super(context, ble);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // Notification on the characteristic is requested before the descriptor step; both calls
        // address the same characteristic.
        enableNotificationOfCharacteristic(callback);
        enableNotificationOfDescriptor(callback);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] value) {
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] value) {
        super.writeDataToDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID, value);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        super.readDataFromCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        super.readDataFromDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        super.enableNotificationOfDescriptor(callback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int characteristicUUID, String value) {
        BleLog.e(TAG, " 小米体重秤 数据解析 " + value);
        JSONObject json = new JSONObject();
        // Only characteristic id 4 is decoded; any other id leaves json empty and the method
        // returns "{}".
        switch (characteristicUUID) {
            case 4:
                // value is expected as space-separated hex byte tokens with at least three
                // entries, since displayData reads tokens 1 and 2; fewer tokens throw
                // ArrayIndexOutOfBoundsException.
                String[] fw = value.split(" ");
                String type = fw[0];
                float rawWeight =  Float.parseFloat(displayData(value));
                BigDecimal bigDecimal = new BigDecimal(rawWeight);
                // The BigDecimal rounding trims float noise: 77.6f is held as 77.5999..., which
                // setScale(2, HALF_UP) brings back to 77.6.
                float weight = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // The operation type stays "0" unless the first token is 22, 32 or 23, each of
                // which sets it to "1".
                String opType = "0";
                if ("22".equals(type)) {
                    opType = "1";
                } else if ("32".equals(type)) {
                    opType = "1";
                } else if ("23".equals(type)) {
                    // 23 类型的数据需要乘以0.45
                    weight = new BigDecimal((float)(weight * 0.45)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    opType = "1";
                }

                BleLog.e(TAG, " 小米体重秤 数据解析 体重 " + weight);
                try {
                    json.put("bodyFat", 0);
                    json.put("deviceType", 7);
                    json.put("operationType", opType);
                    json.put("weight", "" + weight);
                    // BMI is weight over the square of height/100, so height 170 and weight 65
                    // give 65 / 2.89 ≈ 22.49, left unrounded; a height of 0 yields Infinity (NaN
                    // when weight is also 0) rather than an exception.
                    json.put("bmi", "" + (float) (weight / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0))));
                    json.put("unit", "kg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return json.toString();
    }

    /**
     * Returns the weight as a one-decimal string, or "0.0" for null input.
     */
    private String displayData(String data) {
        String dataLeft = null;
        if (data != null) {
            // 第2、3字节为小端测量值，单位 0.005
            String[] fw = data.split(" ");
            // The two tokens are joined high byte first into one hex number: tokens "A0" and "3C"
            // give "3CA0" = 15520, times 0.005 = 77.6, formatted as "77.6".
            String stwhich = fw[2] + fw[1];
            // Locale.US fixes '.' as the decimal separator so Float.parseFloat in parse can read
            // the result in any device locale; the "###.0" pattern keeps one decimal.
            dataLeft = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US)).format(Long.parseLong(stwhich, 16) * 0.005F);
            dataLeft += "";
        } else {
            dataLeft = "0.0";
        }
        return dataLeft;
    }
}
