/*
 * Drives a sport band over BLE and turns its data reply into JSON step and activity reports. On
 * service discovery it stores the callback, writes a time frame and a personal-info frame to the
 * write characteristic, then enables notifications on the notify characteristic and its
 * descriptor. parse answers type 5 by writing the data-request frame and decodes a type 4 reply
 * that starts with 03, sending the results through the stored callback. Every command is a 20-byte
 * array built by setAigoTime, setAigoInfo and getAllData. Because parse uses the callback saved by
 * onServicesDiscovered, discovery has to happen first.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AgioSportInfo extends DeviceInfo {

    /**
     * Vendor service with separate notify and write characteristics; 00002902 is the standard
     * Client Characteristic Configuration descriptor, which enableNotificationOfDescriptor writes
     * to.
     */
    private static final String AGIO_SERVICE_ID = "000056ff-0000-1000-8000-00805f9b34fb";
    private static final String AGIO_NOTIFY_CHAR_ID = "000033f4-0000-1000-8000-00805f9b34fb";
    private static final String AGIO_NOTIFY_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String AGIO_WRITE_CHAR_ID = "000033f3-0000-1000-8000-00805f9b34fb";

    private String deviceName = "AIGO";
    private String deviceMac = "";

    /**
     * Field initializers run after super returns and before the rest of this body, so deviceName
     * and deviceMac already hold "AIGO" and "" when they are passed to the setters.
     */
    public AgioSportInfo(Context context,MMBluetooth bluetooth) {
        super(context,bluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public AgioSportInfo(Context context){
        this(context,null);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
        // Time and personal info are written at once; the data request follows in parse once
        // notifications are on, so the band's reply is received. Each is a 20-byte frame whose
        // first byte is the command code 1, 2 or 3.
        writeDataToCharacteristic(mIDeviceCallback, setAigoTime());
        // Profile values come from the inherited personBean, so it must be filled in before
        // discovery; each value is packed into a single byte by setAigoInfo.
        writeDataToCharacteristic(mIDeviceCallback, setAigoInfo(personBean.getSex(), personBean.getAge(), personBean.getHeight(), personBean.getWeight()));
        enableNotificationOfCharacteristic(mIDeviceCallback);
        enableNotificationOfDescriptor(mIDeviceCallback);

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        super.writeDataToCharacteristic(mIDeviceCallback, AGIO_SERVICE_ID, AGIO_WRITE_CHAR_ID, bytes);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfCharacteristic(mIDeviceCallback, AGIO_SERVICE_ID, AGIO_NOTIFY_CHAR_ID);
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, AGIO_SERVICE_ID, AGIO_NOTIFY_CHAR_ID, AGIO_NOTIFY_CHAR_DES_ID);
    }

    @Override
    public String parse(final int UUID_TYPE, String resultStr) {
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                // resultStr holds space-separated two-digit hex bytes, so token 0 is the command
                // code and the reply needs at least 20 tokens, or the index reads below throw
                // ArrayIndexOutOfBoundsException.
                String[] strArr = resultStr.split(" ");
                if (strArr[0].equals("03")) {
                    // Multi-byte fields are little-endian, so the tokens are joined high byte
                    // first; for example tokens 5 to 8 "10 27 00 00" give "00002710", which is
                    // 10000. A leading byte of 80 or more exceeds int and makes parseInt throw
                    // NumberFormatException.
                    int step = Integer.parseInt(strArr[8] + strArr[7] + strArr[6] + strArr[5], 16);//步数
                    int dist = Integer.parseInt(strArr[12] + strArr[11] + strArr[10] + strArr[9], 16);//运动距离   m
                    int calorie = Integer.parseInt(strArr[16] + strArr[15] + strArr[14] + strArr[13], 16);//卡路里
                    // Duration uses only three bytes (17 to 19), so its range is 0 to 0xFFFFFF
                    // seconds.
                    int motionTime = Integer.parseInt(strArr[19] + strArr[18] + strArr[17], 16);//运动时长   秒
                    try {
                        json.put("deviceType", 1);
                        json.put("step", step);
                        // Calorie is an integer sent as a string with one decimal, for example 250
                        // becomes "250.0".
                        json.put("calorie", new DecimalFormat("0.0").format(calorie));
                        json.put("dist", dist);
                        mIDeviceCallback.onParseCallback(0, json.toString(), true);
                        BleLog.e(TAG, json.toString());

                        // The same JSON object is reused, so the deviceType 2 report also carries
                        // step, calorie and dist; only deviceType is overwritten, and the sleep
                        // fields are fixed at zero.
                        json.put("deviceType", 2);
                        json.put("deepSleep", 0);
                        json.put("lightSleep", 0);
                        json.put("effectDuration", 0);
                        json.put("duration", motionTime);
                        json.put("takeOff", 0);
                        mIDeviceCallback.onParseCallback(0, json.toString(), true);
                        BleLog.e(TAG, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                // 通知已打开，再请求数据
                writeDataToCharacteristic(mIDeviceCallback, getAllData());
                break;
        }
        // Results reach the caller only through onParseCallback; the return value is always null.
        return null;
    }

    /**
     * 设置时间:同步到手环的时间为手机系统时间加8小时（东八区）
     */
    public byte[] setAigoTime() {
        byte[] aigo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        long h = 60 * 60 * 8; // 加时区 + 8 是东八区北京时间
        // Epoch seconds plus 28800 (8 hours), truncated to int.
        int t = (int) (System.currentTimeMillis() / 1000 + h);
        // toHexString drops leading zeros, so the substrings below need exactly 8 hex digits,
        // which holds for values from 0x10000000 up to the int limit.
        String time = Integer.toHexString(t);
        aigo[0] = (byte) 1;
        // Bytes go out little-endian: for t = 0x65A1B2C3, bytes 1 to 4 become C3, B2, A1, 65.
        aigo[1] = getbyte2(time.substring(6, 8));
        aigo[2] = getbyte2(time.substring(4, 6));
        aigo[3] = getbyte2(time.substring(2, 4));
        aigo[4] = getbyte2(time.substring(0, 2));
        return aigo;
    }

    /**
     * 设置个人信息
     */
    public byte[] setAigoInfo(int sex, int ages, int height, int weight) {
        byte[] aigo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        aigo[0] = (byte) 2;
        // Age shares byte 1 with sex: sex 1 sets the high bit, so age 30 becomes 158 (0x9E). Any
        // sex other than 0 or 1 leaves byte 1 at zero.
        if (sex == 0) {
            aigo[1] = getbyte(ages + "");
        } else if (sex == 1) {
            aigo[1] = getbyte((ages + 128) + "");
        }
        // Height and weight take one byte each, so values above 255 wrap modulo 256.
        aigo[2] = getbyte(height + "");
        aigo[3] = getbyte(weight + "");
        return aigo;
    }

    /**
     * 指令：获取数据
     */
    public byte[] getAllData() {
        byte[] aigo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        aigo[0] = (byte) 3;
        return aigo;
    }

    /**
     * Parses a decimal string and round-trips it through hex, so the result equals (byte) of the
     * number. A negative number gives an 8-digit hex string that parseInt rejects with
     * NumberFormatException.
     */
    private static byte getbyte(String a) {
        int i = Integer.parseInt(a);
        return (byte) Integer.parseInt(Integer.toHexString(i), 16);
    }

    /**
     * Parses two hex digits, for example "C3" becomes (byte) 0xC3.
     */
    private static byte getbyte2(String a) {
        return (byte) Integer.parseInt(a, 16);
    }

    private static byte getbyte3(int a) {
        return (byte) Integer.parseInt(Integer.toHexString(a), 16);
    }


}
