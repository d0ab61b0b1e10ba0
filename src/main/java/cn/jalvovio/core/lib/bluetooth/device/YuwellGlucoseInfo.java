/*
 * Binds the generic DeviceInfo Bluetooth operations to one glucose service, characteristic and
 * descriptor, and decodes that characteristic's frames into a glucose reading in JSON. The first
 * onServicesDiscovered call stores the callback in the inherited mIDeviceCallback field and
 * enables notifications. Later calls find the stored callback and do nothing. parse rebuilds a
 * value from a 13-token hex frame using a 4-bit exponent and a 12-bit mantissa, then scales it and
 * range-checks it before reporting.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YuwellGlucoseInfo extends DeviceInfo {
    // service
    private static final String MI_SERVICE_ID = "00001808-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002A18-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceMac = "";
    private String deviceName = "Yuwell Glucose";
    public YuwellGlucoseInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
    }

    public YuwellGlucoseInfo(Context context) {
        this(context, null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // The guard depends on the shared inherited field. As long as it stays non-null, later
        // calls skip both enables, even when they pass a different callback.
        if(this.mIDeviceCallback == null){//只在第一次调用时开启通知
            this.mIDeviceCallback = mIDeviceCallback;

            enableNotificationOfCharacteristic(mIDeviceCallback);
            enableNotificationOfDescriptor(mIDeviceCallback);
        }
    }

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
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public String parse(int uuidTyep, String  data) {
        BleLog.e(TAG, "UUID_TYPE==" + uuidTyep + " 鱼跃血糖仪 数据解析 " + data);
        JSONObject resultObj = new JSONObject();
        switch (uuidTyep) {
            case 4:
                // value starts at 0, so a frame without exactly 13 tokens falls below the 1.1
                // lower bound and is reported as deviceType -1.
                double value = 0;
                String[] dataArray = data.split(" ");
                if(dataArray!=null && dataArray.length ==13 ) {
                    String per = dataArray[11];
                    String M = dataArray[10];

                    // Token 11 must have at least two characters, or substring throws
                    // StringIndexOutOfBoundsException.
                    String power_s = per.substring(0, 1);//负的指数

                    // The high hex digit f becomes power = f - 16. For example, "C" gives 12 - 16
                    // = -4, and "0" gives -16.
                    int f = Integer.parseInt(power_s, 16);
                    int f2 = 16 - f;
                    int power = -f2;
                    BleLog.e("test", "test per==" + power);
                    String value_s = per.substring(1, 2);//尾数的高4位
                    // The low digit of token 11 is placed before token 10. With per="C0" and
                    // M="7A", this gives "07A" = 122.
                    String value_all = value_s + M;
                    int value_int = Integer.parseInt(value_all, 16);
                    BleLog.e("test", "test baseValue==" + value_int);
                    // With those numbers, 122 × 10^-4 = 0.0122, and multiplying by 1000 gives
                    // about 12.2.
                    value = value_int * Math.pow(10, power);
                    value = value * 1000;//换算为mmol/L
                    BleLog.e("test", "test value==" + value);

                }
                BleLog.e(TAG, " 鱼跃血糖仪 血糖值 " + value);

                try {
                    // Only values from 1.1 to 33.3 inclusive are reported as deviceType 4 with
                    // glucoseValue. Anything else, including the 0 left by a malformed frame,
                    // becomes deviceType -1 with no value. Other uuid types return "{}".
                    if (value < 1.1 || value > 33.3) {
                        resultObj.put("deviceType", -1);
                    } else {
                        resultObj.put("deviceType", 4);
                        resultObj.put("glucoseValue", value);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


        }
        return resultObj.toString();
    }
    //取第2、3字节（低字节在前）乘以0.005，保留一位小数
    private String displayData(String value){
        if(value != null){
            String[] dataArray = value.split(" ");
            String data = dataArray[2]+dataArray[1];
            DecimalFormat a = new DecimalFormat("###.0");

            float a0 = 0.005f;

            Long long2 = Long.parseLong(data, 16);
            float f = long2*a0;

            return a.format(f)+"";

        }
        return "0.0";
    }

}
