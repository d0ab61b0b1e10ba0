/*
 * Driver for blood pressure monitor models CONTEC08A and CONTEC08A1, built on KangTaiBaseInfo.
 * Each generic GATT operation is bound to the blood pressure service and measurement
 * characteristic. Discovery only turns on indication for that characteristic. Every indicated
 * measurement reaches parse as space-separated hex bytes and comes back as JSON with gaoya, diya
 * and xinlv.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.kangtaiBP.Constants;
import cn.jalvovio.core.lib.bluetooth.device.kangtaiBP.KangTaiBaseInfo;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 康泰血压计，标准蓝牙血压服务（Blood Pressure 0x1810）
 * 测量结果由 Blood Pressure Measurement（0x2A35）以 indication 送出：
 * [flags][收缩压 SFLOAT 2][舒张压 SFLOAT 2][平均压 SFLOAT 2][时间戳 7，flags bit1][脉率 SFLOAT 2，flags bit2]...，
 * flags bit0 为 1 时单位是 kPa，换算为 mmHg 上报。
 */
public class KangTaiSdkInfoNew extends KangTaiBaseInfo {
    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    public KangTaiSdkInfoNew(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        // The inherited deviceName field gets the primary model, and both model constants are then
        // passed to setDeviceName.
        deviceName = Constants.CONTEC08A;
        setDeviceName(Constants.CONTEC08A);
        setDeviceName(Constants.CONTEC08A1);
        setDeviceMac("");
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        // 测量结果只以 indication 送出，发现服务后只需开启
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
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        // Turns on indication, not notification, so measurements reach parse with type 6.
        super.enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);//获取血压数据
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    /**
     * 只解析 indication（类型 6）。没有脉率字段时心率为 0；
     * 收缩压或舒张压为 NaN 等特殊值（测量失败）时上报 deviceType -1
     */
    @Override
    public String parse(int uuidType, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + uuidType + " 血压数据解析 " + data);
        // Type 6 is the indication path; notifications, read results and null data return null.
        if (uuidType != 6 || data == null) {
            return null;
        }
        String[] strings = data.trim().split(" ");
        // Seven tokens cover the flags plus systolic, diastolic and mean arterial pressure. The
        // mean value in tokens 5-6 is never read.
        if (strings.length < 7) {
            return null;
        }
        int flags = getInt(strings[0]);
        double gaoya = sfloat(getInt(strings[1]), getInt(strings[2]));
        double diya = sfloat(getInt(strings[3]), getInt(strings[4]));
        int index = 7;
        // The 7-byte timestamp moves the pulse rate from index 7 to 14.
        if ((flags & 0x02) != 0) {//时间戳
            index += 7;
        }
        double xinlv = 0;
        // The pulse is read only when it is flagged and both of its bytes are present; otherwise
        // xinlv stays 0.
        if ((flags & 0x04) != 0 && strings.length >= index + 2) {
            xinlv = sfloat(getInt(strings[index]), getInt(strings[index + 1]));
        }
        if ((flags & 0x01) != 0) {//kPa 换算为 mmHg
            // Example: bytes A0 F0 give 160 × 10^-1 = 16.0 kPa, and 16.0 × 7.50062 = 120.01,
            // reported as 120. The pulse is not a pressure, so it is left unconverted.
            gaoya = gaoya * 7.50062;
            diya = diya * 7.50062;
        }
        JSONObject object = new JSONObject();
        try {
            // A special SFLOAT in either pressure reports only deviceType -1, while a NaN pulse on
            // its own is reported as 0.
            if (Double.isNaN(gaoya) || Double.isNaN(diya)) {
                object.put("deviceType", -1);
            } else {
                // Example: "04 78 00 50 00 5D 00 48 00" has a pulse but no timestamp and gives
                // {"deviceType":3,"gaoya":120,"diya":80,"xinlv":72}.
                object.put("deviceType", 3);
                object.put("gaoya", Math.round(gaoya));
                object.put("diya", Math.round(diya));
                object.put("xinlv", Double.isNaN(xinlv) ? 0 : Math.round(xinlv));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * IEEE-11073 16 位 SFLOAT：低 12 位为有符号尾数，高 4 位为有符号的 10 的指数；
     * NaN、NRes、正负无穷等特殊值返回 NaN
     */
    private static double sfloat(int low, int high) {
        // Example: low 78 and high 00 give mantissa 120 and exponent 0, so the value is 120.0. A
        // high byte of F0 would make the exponent nibble 15, which becomes -1.
        int raw = low | high << 8;
        int mantissa = raw & 0x0FFF;
        if (mantissa >= 0x07FE && mantissa <= 0x0802) {
            return Double.NaN;
        }
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = raw >> 12;
        if (exponent >= 8) {
            exponent -= 16;
        }
        return mantissa * Math.pow(10, exponent);
    }

    private static int getInt(String temp) {
        return Integer.valueOf(temp, 16);
    }
}
