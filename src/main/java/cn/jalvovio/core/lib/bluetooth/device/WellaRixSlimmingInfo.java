/*
 * Drives a Bluetooth LE body-composition scale on the FFB0 service. When services are discovered,
 * it enables notifications and, once per instance, sends a fixed user-sync frame and then a
 * user-info frame from a background thread. Frames are 8 bytes: header FLAG, a type byte, a
 * command, three payload bytes, the 0xcc trailer and the getByte7 checksum. parse reads
 * notification text as space-separated hex tokens and dispatches on the seventh token: CE carries
 * a live weight, CA a settled weight plus BMI, CB single body-composition metrics, and CC a unit
 * setting. A CA frame returns the collected object right away. A CB frame returns it, then starts
 * a fresh one, once water, bone, bmr, muscle and inFat are all present.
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

public class WellaRixSlimmingInfo extends DeviceInfo {

    // service
    public static final String MI_SERVICE_ID_00_1 = "0000ffb0-0000-1000-8000-00805f9b34fb";

    // characteristic 读写
    // =====================================================================================================
    // 写
    private static final String MI_SERVICE_CHAR_ID_00_2 = "0000ffb1-0000-1000-8000-00805f9b34fb";

    // 通知
    // =====================================================================================================
    private static final String MI_SERVICE_CHAR_DES_ID_00_2_2 = "0000ffb2-0000-1000-8000-00805f9b34fb";

    private String deviceName = "wellarix";
    /**
     * Written into CE and CA results as the unit key; CC frames can set it, and most other paths
     * through parse reset it to "kg".
     */
    private String unit = "";//单位

    public static final byte SETTING = (byte) 0xcc;
    public static final byte SYNC_USER_ID = (byte) 0xfa; //同步用户基本信息
    public static final byte FLAG = (byte) 0xac; // 包头
    /**
     * 未知设备
     */
    public static final byte DEVICE_UNKNOW = -1;
    public static final byte USER_ID = (byte) 0x01;

    /**
     * Parsed as hex into byte 1 of the user-info frame; parse replaces it with the first token of
     * each frame that has at least eight tokens.
     */
    private String deviceType = "02";//设备ID
    /**
     * Kept across measurements, because replacing jsonObject after a complete result does not
     * reset it; once it is nonzero, CB 00 and 07 frames reuse it instead of recomputing.
     */
    private float bmi = 0;

    /**
     * This object builds up across frames, so keys from earlier frames stay until overwritten or
     * until a complete body-composition result has been returned. parse returns the whole object,
     * not just the newest frame.
     */
    JSONObject jsonObject = new JSONObject();

    public WellaRixSlimmingInfo(Context context, MMBluetooth bleManager) {
        super(context, bleManager);
        setDeviceName(deviceName);
    }

    public WellaRixSlimmingInfo(Context context) {
        this(context, null);
    }

    /**
     * Set once the setup thread starts, so later discoveries skip the writes.
     */
    boolean isSettingUser = false;

    @Override
    public void onServicesDiscovered(final IDeviceCallback callback) {
        // Unlike the thread below, these two calls run on every discovery.
        enableNotificationOfCharacteristic(callback, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_DES_ID_00_2_2);
        enableNotificationOfDescriptor(callback, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2, MI_SERVICE_CHAR_DES_ID_00_2_2);

        if (!TextUtils.isEmpty(deviceType) && !isSettingUser) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // changeUnit ignores both arguments, but parseInt still runs first, so a
                    // non-hex deviceType ends the thread before any frame is sent.
                    BleManager.getInstance().writeDataToCharacteristic(changeUnit((byte) Integer.parseInt(deviceType, 16), 0));
                    unit = "kg";
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Together with the pause above, this puts 400 ms between the sync frame and
                    // the user-info frame.
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        // If writeUserInfo throws, the catch keeps the thread from dying, and that
                        // frame is then not sent.
                        writeUserInfo((byte) Integer.parseInt(deviceType, 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // This last pause follows the final write and only delays the end of the
                        // thread.
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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
        // Writes through this interface go to the FFB1 characteristic.
        super.writeDataToCharacteristic(callback, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2, var);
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


    // 固定的同步用户命令，参数不参与组包
    private byte[] changeUnit(byte type, int index) {
        // The frame is AC FF FA 01 00 00 CC plus checksum 250+1+204 = 455 & 0xff = 0xC7, with
        // DEVICE_UNKNOW giving 0xFF in byte 1.
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = DEVICE_UNKNOW;
        bb[2] = SYNC_USER_ID;
        bb[3] = (byte) 0x01;
        bb[4] = (byte) 0x00;
        bb[5] = (byte) 0x00;
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        return bb;
    }


    @Override
    public String parse(int type, String data) {

        String cmd = "";
        switch (type) {
            //读取体脂数据
            case 4:
                try {
                    BleLog.i(TAG, "data" + "==============" + data);
                    String[] temp = data.split(" ");
                    int version = 1;
                    if (null != temp && temp.length >= 8) {
                        jsonObject.put("deviceType", 0x07);//设备类型  wellaRix 为7 一直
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

                        if ("00".equals(cmd) || "01".equals(cmd) || "02".equals(cmd) || "03".equals(cmd)) {

                        } else if ("FF".equals(cmd)) {

                        }

                        // CE: weight comes from tokens three and four, so 02 BC → 700 / 10 = 70.0;
                        // the partial object is kept but nothing is returned.
                        if ("CE".equals(data5)) {
                            jsonObject.put("operationType", "0");//BMI 脂肪称正在检测
                            float weight = Integer.parseInt(data1 + data2, 16) / 10.0f;//体重
                            jsonObject.put("weight", "" + weight);
                            jsonObject.put("unit", unit);
                            BleLog.e(TAG, (String) null);
                        } else if ("CA".equals(data5)) {
                            BleLog.e(TAG, (String) null);
                            jsonObject.put("operationType", "1");//BMI 脂肪称检测完成
                            float weight = Integer.parseInt(data1 + data2, 16) / 10.0f;//体重
                            jsonObject.put("weight", "" + weight);
                            // A zero weight leaves bmi at its previous value; with 70.0 kg and
                            // height 175 cm, bmi = 70 / (1.75 × 1.75) ≈ 22.86.
                            if (weight != 0) {
                                bmi = (float) (weight / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0)));
                            }
                            jsonObject.put("unit", unit);
                            jsonObject.put("bmi", bmi);
                            BleLog.e(TAG, "put_bmi===  " + bmi);
                            // operationType was just put into this object, so every CA frame
                            // returns the accumulated object here, without clearing it.
                            if (jsonObject != null && jsonObject.has("operationType")) {
                                return jsonObject.toString();
                            }
                        } else if ("CB".equals(data5)) {
                            BleLog.e(TAG, "operationType " + 1 + " " + data);
//                                    FE 00 04aa 01 06 07 08 02
                            if ("FE".equals(data1)) {
                                BleLog.e(TAG, "operationType " + 2 + " " + data);
                                jsonObject.put("operationType", "2");//BMI 脂肪称计算完成

                                if ("00".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "00");
                                    float weight = Integer.parseInt(data3 + data4, 16) / 10.0f;//体重
                                    jsonObject.put("weight", "" + weight);
                                    // BMI is computed here only if neither a CA frame nor an
                                    // earlier measurement has set it.
                                    if (bmi == 0) {
                                        bmi = (float) (weight / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0)));
                                    }
                                    jsonObject.put("bmi", bmi);
                                    BleLog.e(TAG, "weight ===== " + weight + "  personBean.getHeight() ===== " + personBean.getHeight() + "   bmi ===== " + (float) (weight / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0))));
                                } else if ("05".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "05     :  " + data);
                                    // 01 C2 = 450 → 45.0, then 45.0 / 100 × the stored weight 70.0
                                    // = 31.5; without a stored weight the result is 0.0, so a 05
                                    // frame that arrives before any 00 frame gives 0.0.
                                    float weight = Integer.parseInt(data3 + data4, 16) / 10.0f;//肌肉百分比
                                    double u = weight / 100 * jsonObject.optDouble("weight", 0.0);//肌肉

                                    jsonObject.put("muscle", "" + u);
                                } else if ("06".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "06     :  " + data);
                                    // BMR is stored unscaled, unlike the other metrics.
                                    int basicMetabolism = Integer.parseInt(data3 + data4, 16);  //基础代谢

                                    jsonObject.put("bmr", "" + basicMetabolism);
                                } else if ("07".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "07     :  " + data);
                                    float bone = Integer.parseInt(data3 + data4, 16) / 10.0f;//骨量
                                    jsonObject.put("bone", "" + bone);
                                    if (bmi == 0) {
                                        // optDouble without a default returns NaN when no weight
                                        // is stored, and bmi then becomes NaN, which later zero
                                        // checks do not replace.
                                        bmi = (float) (jsonObject.optDouble("weight") / ((float) personBean.getHeight() / 100.0 * ((float) personBean.getHeight() / 100.0)));
                                    }
                                    jsonObject.put("bmi", bmi);
                                    BleLog.e(TAG, "put:bmi===  " + bmi);
                                } else if ("08".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "08     :  " + data);
                                    float bodyWaterRate = Integer.parseInt(data3 + data4, 16) / 10.0f;//	水分

                                    jsonObject.put("water", "" + bodyWaterRate);


                                } else if ("02".equals(data2)) {
                                    BleLog.e(TAG, "operationType " + " " + "08     :  " + data);
                                    float infat = Integer.parseInt(data3 + data4, 16) / 10.0f;
                                    BleLog.e(TAG, "infat:===  " + infat);
                                    jsonObject.put("inFat", "" + infat);
                                }
                            }
                            // The object is returned only when operationType and all five metrics
                            // are present, with weight not required. It is then replaced by an
                            // empty object, so the next measurement starts with no keys.
                            if (jsonObject != null &&
                                    jsonObject.has("operationType") &&
                                    jsonObject.has("water") &&
                                    jsonObject.has("bone") &&
                                    jsonObject.has("bmr") &&
                                    jsonObject.has("muscle") &&
                                    jsonObject.has("inFat")
                                    ) {
                                String result = jsonObject.toString();
                                jsonObject = new JSONObject();
                                return result;
                            }

                        } else if ("CC".equals(data5)) {
                            // A CC frame with fourth token 06 selects the unit from the fifth: 00
                            // kg, 01 LB, 02 ST, 03 斤; other codes keep the current unit.
                            if ("06".equals(data2)) {
                                if ("00".equals(data3)) {
                                    unit = "kg";
                                } else if ("01".equals(data3)) {
                                    unit = "LB";
                                } else if ("02".equals(data3)) {
                                    unit = "ST";
                                } else if ("03".equals(data3)) {
                                    unit = "斤";
                                }
                                BleLog.e("单位", " " + unit + " " + data3);
                            }
                        } else if ("C9".equals(data5)) {

                        } else if ("C8".equals(data5)) {

                        } else if ("C7".equals(data5)) {

                        } else if ("C6".equals(data5)) {

                        }
                        // Frames that reach this line, CC frames included, leave unit as "kg" for
                        // the next call; the return paths above skip it.
                        unit = "kg";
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
     * Sums bytes 2 to 6 and keeps the low 8 bits; for FB 01 1E AA CC (sex 0, age 30, height 170)
     * that is 656 & 0xff = 0x90. Returns 0xFF when byte 0 is not FLAG.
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

    //用户信息
    private void writeUserInfo(byte deviceType) {
        int length = 8;
        byte[] bb = new byte[length];
        bb[0] = FLAG;
        bb[1] = deviceType;
        bb[2] = (byte) 0xfb;
        // Sex code 0 is sent as 0x01, and any other value as 0x02.
        bb[3] = personBean.getSex() == 0 ? (byte) 0x01 : (byte) 0x02;//性别
        // Age and height are sent as one byte each: 30 → 0x1E, and 170 → 0xAA. Values from 256 up
        // keep only their low 8 bits.
        bb[4] = (byte) personBean.getAge();//年龄
        bb[5] = (byte) personBean.getHeight();//身高 cm
        bb[6] = (byte) 0xcc;
        bb[7] = getByte7(bb);
        BleManager.getInstance().writeDataToCharacteristic(bb);
    }

    /**
     * 获取时间
     */
    public static String getTime() {
        // Formats the current time in the default time zone and locale, building a new formatter
        // on each call.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return mSimpleDateFormat.format(curDate);
    }

    /**
     * 获取日期
     */
    public static String getDate() {
        // Same as getTime but with a two-digit year, month and day.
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
        // Returns null for null or empty input; otherwise reads two characters per byte, so "1a"
        // gives 0x1A and an odd trailing character is dropped.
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
