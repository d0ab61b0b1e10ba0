/*
 * Drives a Bluetooth LE body-fat scale. Once services are discovered, it enables notifications on
 * two services and starts a background thread. That thread writes a fixed sequence of 8-byte
 * command frames (unit, user, user info, date, time), 200 ms apart. Every frame has the same
 * layout: header FLAG, the device-type byte parsed from deviceType as hex, a command byte, three
 * payload bytes, the 0xcc trailer, and a checksum from getByte7. parse decodes notification text
 * made of space-separated hex tokens; each recognised metric frame updates a field and a key in
 * the shared jsonObject, and the object's text is returned only when the water frame arrives.
 * parse also overwrites deviceType with the first token of each long-enough frame, so any later
 * frame sequence carries the device id the scale last reported.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GalvilioFG265URBInfo extends DeviceInfo {

    /**
     * Both names are handed to setDeviceName in the constructor, this one first and deviceName1
     * second.
     */
    private String deviceName = "galvilio";
    private String deviceName1 = "SWAN";
    private String deviceMac = "";
    /**
     * Set to "kg" by the setup thread and by every parsed frame with at least eight tokens; no
     * other value is assigned to it in this class.
     */
    private String unit = "";//单位

    // service
    public static final String MI_SERVICE_ID_00_1 = "D618D000-6000-1000-8000-000000000000";
    /**
     * FFB0 service on the Bluetooth base UUID; command frames go to its FFB1 characteristic and
     * notifications are enabled on FFB2.
     */
    private static final String MI_SERVICE_ID_B0 = "0000ffb0-0000-1000-8000-00805f9b34fb";

    // characteristic 读写
    // =====================================================================================================
    private static final String MI_SERVICE_CHAR_ID_00_1 = "D618D001-6000-1000-8000-000000000000";
    private static final String MI_SERVICE_CHAR_ID_00_2 = "D618D002-6000-1000-8000-000000000000";

    // descriptor 读写
    // =====================================================================================================
    private static final String MI_SERVICE_CHAR_DES_ID_00_2_2 = "00002902-0000-1000-8000-00805f9b34fb";

    // characteristic（其他用户接口）
    // =====================================================================================================
    // 写
    private static final String MI_SERVICE_CHAR_ID_B0_1 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    // 通知
    private static final String MI_SERVICE_CHAR_ID_B0_2 = "0000ffb2-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID_B0_3 = "0000ffb3-0000-1000-8000-00805f9b34fb";

    // descriptor （其他用户接口）
    // =====================================================================================================
    private static final String MI_SERVICE_CHAR_DES_ID_B0_2_1 = "00002901-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID_B0_2_2 = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * Same value as the 0xcc trailer written at index 6 of every frame built here.
     */
    public static final byte SETTING = (byte) 0xcc;
    public static final byte SYNC_USER_ID = (byte) 0xfa; //同步用户基本信息
    /**
     * Every outgoing frame starts with this byte, and getByte7 computes a real checksum only when
     * index 0 holds it.
     */
    public static final byte FLAG = (byte) 0xac; // 包头
    /**
     * 未知设备
     */
    public static final byte DEVICE_UNKNOW = -1;
    public static final byte USER_ID = (byte) 0x01;

    /**
     * Hex text parsed with radix 16 into byte 1 of each outgoing frame, so "02" gives 0x02; a
     * non-hex value makes Integer.parseInt throw inside the setup thread.
     */
    private String deviceType = "02";//设备ID

    /**
     * Collects decoded metrics across parse calls and is never replaced, so keys from earlier
     * frames stay until a later frame overwrites them.
     */
    JSONObject jsonObject = new JSONObject();

    public GalvilioFG265URBInfo(Context context, MMBluetooth bleManager) {
        super(context, bleManager);
        setDeviceName(deviceName);
        setDeviceName(deviceName1);
    }

    public GalvilioFG265URBInfo(Context context) {
        this(context, null);
    }

    /**
     * Set right after the setup thread starts, so the frame sequence goes out at most once per
     * instance even if services are discovered again.
     */
    boolean isSettingUser = false;

    @Override
    public void onServicesDiscovered(final IDeviceCallback callback) {
        BleLog.e(TAG, "onServicesDiscovered ");
        // 开启接收数据通知
        if (mIDeviceCallback == null) {
            mIDeviceCallback = callback;

            enableNotificationOfCharacteristic(callback, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2);
            enableNotificationOfDescriptor(callback, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2, MI_SERVICE_CHAR_DES_ID_B0_2_1);
            enableNotificationOfDescriptor(callback, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2, MI_SERVICE_CHAR_DES_ID_B0_2_2);

            enableNotificationOfCharacteristic(callback, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2);
            // This call enables the descriptor of the D618D002 characteristic on the D618 service.
            enableNotificationOfDescriptor(callback, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2, MI_SERVICE_CHAR_DES_ID_00_2_2);
        }

        if (!TextUtils.isEmpty(deviceType) && !isSettingUser) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The unit frame goes first with index 0 (kg); for type 0x02 its bytes are AC
                    // 02 FE 06 00 00 CC D0.
                    BleManager.getInstance().writeDataToCharacteristic(changeUnit((byte) Integer.parseInt(deviceType, 16), 0));
                    unit = "kg";
                    try {
                        // Four 200 ms pauses space the five writes, so the whole sequence takes at
                        // least 800 ms.
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeUser((byte) Integer.parseInt(deviceType, 16));

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The catch lets the date and time frames still go out if writeUserInfo throws.
                    try {
                        writeUserInfo((byte) Integer.parseInt(deviceType, 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeDate((byte) Integer.parseInt(deviceType, 16));

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeTime((byte) Integer.parseInt(deviceType, 16));
                }
            };
            thread.start();
            isSettingUser = true;
        }

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] var) {
        // Writes through this interface go to the FFB1 characteristic of the FFB0 service.
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_1, var);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] var) {
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
    }


    /**
     * Builds the unit frame: command 0xfe at index 2, 0x06 at index 3 and the unit code at index
     * 4.
     */
    private byte[] changeUnit(byte type, int index) {
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = type;
        bb[2] = (byte) 0xfe;
        bb[3] = (byte) 0x06;
        // changeUnitCmd returns -1 for an index outside 0..3, and that case falls back to code 0.
        bb[4] = changeUnitCmd(index) != -1 ? changeUnitCmd(index) : 0;
        bb[5] = (byte) 0x00;
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        return bb;
    }

    /**
     * Sums bytes 2 to 6 as signed values and keeps the low 8 bits, which equals the unsigned sum
     * mod 256; bytes 0, 1 and 7 are left out. For FE 06 00 00 CC: 254+6+0+0+204 = 464, and 464 &
     * 0xff = 0xD0. A frame whose first byte is not FLAG gets 0xFF, and the array needs at least 7
     * elements.
     */
    public static byte getByte7(byte[] array) {
        int nSum = 0;
        if (array[0] == FLAG) {
            for (int i = 2; i < 7; i++) {
                nSum += array[i];
            }
        } else {
            return (byte) 0xFF;
        }
        nSum = nSum & 0xff;
        return (byte) nSum;
    }

    //用户id
    private void writeUser(byte deviceType) {
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = deviceType;
        bb[2] = (byte) 0xfa;
        bb[3] = 01;
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        BleManager.getInstance().writeDataToCharacteristic(bb);
    }

    //用户信息
    private void writeUserInfo(byte deviceType) {
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = deviceType;
        bb[2] = (byte) 0xfb;
        bb[3] = (byte) personBean.getSex();
        bb[4] = (byte) personBean.getAge();//年龄
        bb[5] = (byte) personBean.getHeight();//身高 cm
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        BleManager.getInstance().writeDataToCharacteristic(bb);
    }

    //写入当前日期
    private void writeDate(byte i) {
        String selfDate = getDate();
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = i;
        bb[2] = (byte) 0xfd;
        bb[3] = Integer.valueOf(selfDate.substring(0, 2)).byteValue();
        bb[4] = Integer.valueOf(selfDate.substring(2, 4)).byteValue();
        bb[5] = Integer.valueOf(selfDate.substring(4, 6)).byteValue();
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        BleManager.getInstance().writeDataToCharacteristic(bb);
    }

    //写入当前时间
    private void writeTime(byte i) {
        String selfTime = getTime();
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = i;
        bb[2] = (byte) 0xfc;
        bb[3] = Integer.valueOf(selfTime.substring(0, 2)).byteValue();
        bb[4] = Integer.valueOf(selfTime.substring(2, 4)).byteValue();
        bb[5] = Integer.valueOf(selfTime.substring(4, 6)).byteValue();
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        BleManager.getInstance().writeDataToCharacteristic(bb);
    }

    @Override
    public String parse(int type, String data) {

        String cmd = "";
        switch (type) {
            //读取体脂数据
            case 4:
                try {
                    String[] temp = data.split(" ");
                    int version = 1;
                    if (null != temp && temp.length >= 8) {
                        jsonObject.put("deviceType", 0x07);//设备类型
                        jsonObject.put("bodyFat", version);//协议版本
                        unit = "kg";
                        deviceType = temp[0];//设备ID
                        cmd = temp[1];
                        String data1 = temp[2];
                        String data2 = temp[3];
                        String data3 = temp[4];
                        String data4 = temp[5];
                        String data5 = temp[6];
                        String data6 = temp[7];

                        // Only frames whose seventh token is CB and third is FE are decoded; the
                        // fourth token names the metric, and tokens five and six form a 16-bit
                        // big-endian hex value.
                        if ("CB".equals(data5)) {
//                                    FE 00 04aa 01 06 07 08 02
                            if ("FE".equals(data1)) {


                                jsonObject.put("operationType", "2");//BMI 脂肪称计算完成

                                if ("00".equals(data2)) {
                                    // Tokens 02 BC give 0x02BC = 700, so weight is 70.0; with
                                    // height 175 cm, BMI = 70 / (1.75 × 1.75) ≈ 22.86. A height of
                                    // 0 makes the float division give Infinity or NaN instead of
                                    // throwing.
                                    weight = Integer.parseInt(data3 + data4, 16) / 10.0f;//体重
                                    bmi = (float) (weight / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0)));
                                    jsonObject.put("weight", "" + weight);
                                    jsonObject.put("bmi", (double) bmi);
                                } else if ("05".equals(data2)) {
                                    // The value is a percentage in tenths, applied to the weight
                                    // string stored by an earlier 00 frame (read back as a double,
                                    // or 0.0 if none): 01 C2 = 450 → 45.0 % of 70.0 = 31.5.
                                    muscle = (Integer.parseInt(data3 + data4, 16) / 10.0f) / 100.0f * (jsonObject.optDouble("weight", 0.0));//肌肉
                                    jsonObject.put("muscle", "" + muscle);
                                } else if ("06".equals(data2)) {
                                    // BMR is the raw hex value, without the /10 scaling used for
                                    // the other metrics.
                                    int basicMetabolism = Integer.parseInt(data3 + data4, 16);  //基础代谢
                                    bmr = basicMetabolism;
                                    jsonObject.put("bmr", "" + bmr);
                                } else if ("07".equals(data2)) {
                                    float one = Integer.parseInt(data3 + data4, 16) / 10.0f;//骨量
                                    bone = one;
                                    jsonObject.put("bone", "" + bone);

                                } else if ("08".equals(data2)) {
                                    float two = Integer.parseInt(data3 + data4, 16) / 10.0f;//	水分
                                    water = two;
                                    jsonObject.put("water", "" + water);

                                    // The water frame is the only case that returns the collected
                                    // object; every other decoded frame reaches the null return
                                    // below.
                                    return jsonObject.toString();
                                } else if ("02".equals(data2)) {
                                    float one = Integer.parseInt(data3 + data4, 16) / 10.0f;//内脏脂肪等级
                                    infat = one;
                                    jsonObject.put("inFat", "" + infat);

                                }
                            }
                        }
                        return null;
                    }
                } catch (JSONException e) {
                    BleLog.e(TAG, e.toString());
                }
                break;
        }
        return null;
    }

    /**
     * Last decoded muscle mass; like the float fields below, it is replaced by the next frame of
     * its metric and never cleared.
     */
    private double muscle;


    /**
     * Maps unit indices 0 to 3 to the same code and anything else to -1.
     */
    public static byte changeUnitCmd(int index) {
//        0-- — kg/cm；1-- — LB/inch ；2-- — st/lb ；3 — 斤/cm。
        byte unit = -1;
        switch (index) {
            case 0:
                unit = 0;
                break;
            case 1:
                unit = 1;
                break;
            case 2:
                unit = 2;
                break;
            case 3:
                unit = 3;
                break;
        }

        return unit;
    }

    private float infat;
    private float bmi;
    private int bmr;
    private float bone;
    private float water;
    private float weight;


    /**
     * 获取时间
     */
    public static String getTime() {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return mSimpleDateFormat.format(curDate);
    }


    /**
     * 获取日期
     */
    public static String getDate() {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        return mSimpleDateFormat.format(curDate);
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // A character outside 0-9/A-F maps to -1: a bad low digit turns the whole byte into
            // 0xFF, and a bad high digit forces the top four bits on.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Returns the digit's index in the upper-case hex alphabet, or -1 cast to byte for any
        // other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
