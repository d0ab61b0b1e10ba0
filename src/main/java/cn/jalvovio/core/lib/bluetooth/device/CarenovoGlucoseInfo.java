/*
 * Driver for a glucose meter. Every generic GATT operation from DeviceInfo is bound to the glucose
 * service: writes go to the record access control point, and reads and descriptor work use the
 * measurement characteristic. After discovery it enables measurement notifications, then on timers
 * enables RACP indications and writes the report-all command, so the three GATT requests are
 * spaced apart. Each stored record the meter notifies is decoded by parse into a JSON reading in
 * mmol/L.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖仪，标准蓝牙血糖服务（Glucose 0x1808）
 * 开启 Glucose Measurement（0x2A18）通知和 Record Access Control Point（0x2A52）指示后，
 * 向 RACP 写入“报告全部记录”（01 01），血糖仪逐条通知存储的测量记录：
 * [flags][序号 2][基准时间 7][时间偏移 2，flags bit0][浓度 SFLOAT 2 + 类型/部位 1，flags bit1][状态 2，flags bit3]，
 * flags bit2 为 1 时单位是 mol/L，否则 kg/L，统一换算为 mmol/L 上报。
 */
public class CarenovoGlucoseInfo extends DeviceInfo {
    private static final String MI_SERVICE_ID = "00001808-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID = "00002a18-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_RACP_ID = "00002a52-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * RACP 命令：操作码 01（报告存储记录），运算符 01（全部记录）
     */
    public static final byte[] REPORT_ALL_RECORDS = {0x01, 0x01};

    private String deviceName = "Carenovo";
    private String deviceMac = "";

    public CarenovoGlucoseInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        // Runs at time 0, so measurement notifications are on before any records are requested.
        enableNotificationOfCharacteristic(mIDeviceCallback);
        // 每次只做一个 GATT 操作：1 秒后开启 RACP 指示，再 1 秒后请求记录
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableIndicateOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_RACP_ID);
            }
        }, 1000);
        // Posted 3000 ms after discovery, two seconds after the RACP indication step. Both delays
        // are fixed on mUIHandler and are not chained to the previous request's result.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeDataToCharacteristic(mIDeviceCallback, REPORT_ALL_RECORDS);
            }
        }, 3000);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        // Writes go to RACP, not to the measurement characteristic, so REPORT_ALL_RECORDS lands on
        // the control point.
        super.writeDataToCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_RACP_ID, value);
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
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, MI_SERVICE_ID, MI_SERVICE_CHAR_ID, MI_SERVICE_CHAR_DES_ID);
    }

    /**
     * 类型 4 为测量记录通知；RACP 的应答（类型 6）与写入结果不上报。
     * 没有浓度字段的记录不上报；带状态字段且有任一状态位（如血样不足、试纸错误）、
     * 或数值超出 1.1~33.3 mmol/L 时上报 deviceType -1。
     */
    @Override
    public String parse(int uuidType, String data) {
        BleLog.e(TAG, "UUID_TYPE==" + uuidType + " 血糖数据解析 " + data);
        // Only measurement notifications are decoded; other types and null data return null, so
        // nothing is reported.
        if (uuidType != 4 || data == null) {
            return null;
        }
        String[] strings = data.trim().split(" ");
        // Ten tokens is the minimum record: flags, a 2-byte sequence number and a 7-byte base
        // time.
        if (strings.length < 10) {
            return null;
        }
        int flags = getInt(strings[0]);
        // Index 10 is the first byte after the base time. The optional time offset moves the
        // concentration to index 12.
        int index = 10;
        if ((flags & 0x01) != 0) {//时间偏移
            index += 2;
        }
        // The concentration needs three tokens: two SFLOAT bytes and one type/location byte, which
        // is skipped.
        if ((flags & 0x02) == 0 || strings.length < index + 3) {//没有浓度
            return null;
        }
        double value = sfloat(getInt(strings[index]), getInt(strings[index + 1]));
        index += 3;
        int status = 0;
        // Status is 16-bit little-endian. If the flag is set but the bytes are missing, status
        // stays 0.
        if ((flags & 0x08) != 0 && strings.length >= index + 2) {
            status = getInt(strings[index]) | getInt(strings[index + 1]) << 8;
        }
        if ((flags & 0x04) != 0) {
            // Example: mantissa 55 with exponent -4 is 0.0055 mol/L, which gives 5.5 mmol/L.
            value = value * 1000;//mol/L 换算为 mmol/L
        } else {
            // Example: bytes 5A B0 decode to 90 × 10^-5 = 0.0009 kg/L, and 0.0009 × 100000 / 18 =
            // 5.0 mmol/L.
            value = value * 100000 / 18;//kg/L 即 mg/dL 的十万分之一，换算为 mmol/L
        }
        // Rounds to one decimal. Math.round turns NaN into 0, so an SFLOAT special value ends up
        // as 0.0 and fails the range check below.
        value = Math.round(value * 10) / 10.0;
        BleLog.e(TAG, "血糖值 " + value + " 状态 " + status);
        JSONObject resultObj = new JSONObject();
        try {
            // A record that fails any check carries only deviceType -1, with no value.
            if (status != 0 || Double.isNaN(value) || value < 1.1 || value > 33.3) {
                resultObj.put("deviceType", -1);
            } else {
                resultObj.put("deviceType", 4);
                resultObj.put("glucoseValue", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**
     * IEEE-11073 16 位 SFLOAT：低 12 位为有符号尾数，高 4 位为有符号的 10 的指数；
     * NaN、NRes、正负无穷等特殊值返回 NaN
     */
    private static double sfloat(int low, int high) {
        // Example: low 5A and high B0 give raw 0xB05A, mantissa 0x05A = 90, and exponent nibble
        // 0xB = 11, which becomes -5.
        int raw = low | high << 8;
        int mantissa = raw & 0x0FFF;
        if (mantissa >= 0x07FE && mantissa <= 0x0802) {
            return Double.NaN;
        }
        // Sign-extends the 12-bit mantissa, so 0x0FFF becomes -1.
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = raw >> 12;
        if (exponent >= 8) {
            exponent -= 16;
        }
        return mantissa * Math.pow(10, exponent);
    }

    /**
     * Each token must be hex, or Integer.valueOf throws NumberFormatException.
     */
    private static int getInt(String temp) {
        return Integer.valueOf(temp, 16);
    }
}
