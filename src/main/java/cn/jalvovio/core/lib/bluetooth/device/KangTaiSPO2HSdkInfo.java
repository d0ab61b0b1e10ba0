package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H.Constants;
import cn.jalvovio.core.lib.bluetooth.device.kangtaiBP.KangTaiBaseInfo;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 康泰血氧仪，标准蓝牙脉搏血氧服务（Pulse Oximeter 0x1822）
 * 连续测量值由 PLX Continuous Measurement（0x2A5F）通知送出：
 * [flags][血氧 SFLOAT 2][脉率 SFLOAT 2]...，每条都上报，断开时由上层取最近 10 条的平均值。
 */
public class KangTaiSPO2HSdkInfo extends KangTaiBaseInfo {
    private static final String MI_SERVICE_ID = "00001822-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a5f-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    public KangTaiSPO2HSdkInfo(Context context, MMBluetooth mm) {
        super(context, mm);
        deviceName = Constants.CMS50EW;
        setDeviceName(Constants.CMS50EW);
        setDeviceName(Constants.CMS50EW1);
        setDeviceName(Constants.CMS50D);
        setDeviceName(Constants.SP10W);
        setDeviceMac("");
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        enableNotificationOfCharacteristic(mIDeviceCallback);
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

    /**
     * 只解析通知（类型 4）。手指未放好时设备送出 NaN 等特殊值，此时返回 "{}"，不上报
     */
    @Override
    public String parse(int type, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + type + " 血氧数据解析 " + data);
        if (type != 4 || data == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        String[] hexValue = data.trim().split(" ");
        if (hexValue.length < 5) {
            return jsonObject.toString();
        }
        double spO2 = sfloat(getInt(hexValue[1]), getInt(hexValue[2]));
        double heartRate = sfloat(getInt(hexValue[3]), getInt(hexValue[4]));
        if (Double.isNaN(spO2) || Double.isNaN(heartRate)) {
            return jsonObject.toString();
        }
        try {
            jsonObject.put("deviceType", 9);
            jsonObject.put("spO2", Math.round(spO2));
            jsonObject.put("heartRate", Math.round(heartRate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * IEEE-11073 16 位 SFLOAT：低 12 位为有符号尾数，高 4 位为有符号的 10 的指数；
     * NaN、NRes、正负无穷等特殊值返回 NaN
     */
    private static double sfloat(int low, int high) {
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
