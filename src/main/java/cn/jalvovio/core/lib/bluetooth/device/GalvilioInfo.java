/*
 * Connects to a body-composition scale over BLE and turns its notifications into JSON.
 * onServicesDiscovered enables notifications on two services, then a background thread writes five
 * 8-byte setup frames: unit, user, user info, date and time. Each frame is finished by getByte7.
 * Notifications arrive in parse as space-separated hex tokens. parse reads the separator token to
 * tell frame kinds apart and builds up one shared JSONObject until a full body-composition set can
 * be returned. State shared across calls: deviceType, which parse updates and the setup frames
 * use; unit; and the isSettingUser flag that lets setup run once per instance.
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

/**
 * Driver for scales advertising as "galvilio" or "SWAN". Frames it sends are 8 bytes: 0xAC, device
 * type, command, three payload bytes, 0xCC, then a checksum from getByte7.
 */
public class GalvilioInfo extends DeviceInfo {
    /**
     * Field initializers run after super(...) returns, so both names are already set when the
     * constructor passes them to setDeviceName.
     */
    private String deviceName = "galvilio";
    private String deviceName1 = "SWAN";

    private String deviceMac = "";
    private String unit = "";
    /**
     * Hex text of the type byte placed at index 1 of every outgoing frame. It starts as "02", and
     * parse replaces it with token 0 of each frame it accepts. Setup uses whatever value it holds
     * when onServicesDiscovered runs, and that value must parse as hex.
     */
    private String deviceType = "02";
    /**
     * Set once the setup thread is started, so each instance sends the setup sequence at most
     * once; nothing shown here clears it.
     */
    boolean isSettingUser = false;

    /**
     * Shared across parse calls. The weight from a CA frame and the fields from CB frames
     * accumulate here. It is replaced by a fresh object only when a complete set is returned.
     */
    JSONObject jsonObject = new JSONObject();


    public static final String MI_SERVICE_ID_00_1 = "D618D000-6000-1000-8000-000000000000";
    private static final String MI_SERVICE_CHAR_ID_00_1 = "D618D001-6000-1000-8000-000000000000";
    private static final String MI_SERVICE_CHAR_ID_00_2 = "D618D002-6000-1000-8000-000000000000";
    private static final String MI_SERVICE_CHAR_DES_ID_00_2_2 = "00002902-0000-1000-8000-00805f9b34fb";

    private static final String MI_SERVICE_ID_B0 = "0000ffb0-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID_B0_1 = "0000ffb1-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID_B0_2 = "0000ffb2-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_ID_B0_3 = "0000ffb3-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID_B0_2_1 = "00002901-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_DES_ID_B0_2_2 = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * FLAG and SETTING equal the literals -84 (0xAC) and -52 (0xCC) that the frame builders write
     * at indexes 0 and 6. SYNC_USER_ID equals the -6 (0xFA) command byte in writeUser, whose
     * payload is USER_ID's value 1.
     */
    public static final byte USER_ID = 0x01;
    public static final byte SYNC_USER_ID = (byte) 0xFA;
    public static final byte SETTING = (byte) 0xCC;
    public static final byte FLAG = (byte) 0xAC;
    public static final byte DEVICE_UNKNOW = (byte) 0xFF;

    public GalvilioInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        setDeviceName(deviceName);
        setDeviceName(deviceName1);
    }

    public GalvilioInfo(Context context) {
        this(context, null);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mmBluetooth) {

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mmBluetooth) {

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mmBluetooth) {
        BleLog.e(TAG, "onServicesDiscovered ");
        // Notifications go on characteristic 2 of B0 with both of its descriptors, then on
        // characteristic 2 of 00_1 with its one descriptor. Outgoing writes use characteristic 1
        // of B0 instead.
        enableNotificationOfCharacteristic(mmBluetooth, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2);
        enableNotificationOfDescriptor(mmBluetooth, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2, MI_SERVICE_CHAR_DES_ID_B0_2_1);
        enableNotificationOfDescriptor(mmBluetooth, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_2, MI_SERVICE_CHAR_DES_ID_B0_2_2);

        enableNotificationOfCharacteristic(mmBluetooth, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2);
        enableNotificationOfDescriptor(mmBluetooth, MI_SERVICE_ID_00_1, MI_SERVICE_CHAR_ID_00_2, MI_SERVICE_CHAR_DES_ID_00_2_2);


        if (!TextUtils.isEmpty(deviceType) && !isSettingUser) {
            // The thread sends unit, user, user info, date and time frames in that order, sleeping
            // 200 ms after each of the first four, so the sleeps never block the caller. Every
            // write goes through BleManager.getInstance() rather than the callback passed in.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Unit code 0 requests kilograms, so the field is set to "kg" to match. A
                    // non-hex deviceType makes Integer.parseInt throw NumberFormatException, which
                    // ends the thread before any frame is sent.
                    BleManager.getInstance().writeDataToCharacteristic(changeUnit((byte) Integer.parseInt(deviceType, 16), 0));
                    unit = "kg";
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //设置用户
                    writeUser((byte) Integer.parseInt(deviceType, 16));
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only this step has a catch-all, so any exception from writeUserInfo is
                    // printed and the date and time frames still go out.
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
                    //同步日期
                    writeDate((byte) Integer.parseInt(deviceType, 16));

                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //同步时间
                    writeTime((byte) Integer.parseInt(deviceType, 16));
                }
            }.start();
            // Set on the calling thread right after start(), so a second onServicesDiscovered on
            // this instance skips setup even while the first thread is still sending.
            isSettingUser = true;
        }
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mmBluetooth) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mmBluetooth, byte[] values) {
        // Every write made through the callback goes to characteristic 1 of service B0.
        super.writeDataToCharacteristic(mmBluetooth, MI_SERVICE_ID_B0, MI_SERVICE_CHAR_ID_B0_1, values);
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mmBluetooth) {

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mmBluetooth, byte[] values) {

    }


    /**
     * Builds a unit frame: command 0xFE, payload 6, the code from changeUnitCmd, then 0. The
     * parameter shadows the unit field. For example, changeUnit(0x02, 0) gives AC 02 FE 06 00 00
     * CC D0. An unknown unit yields 0xFF, which is -1 as a byte, so index 4 keeps its default 0.
     */
    private byte[] changeUnit(byte type, int unit) {
        byte[] bytes = new byte[8];
        bytes[0] = -84;
        bytes[1] = type;
        bytes[2] = -2;
        bytes[3] = 6;
        byte b = changeUnitCmd(unit);
        if (b != -1) {
            bytes[4] = b;
        }
        bytes[5] = 0;
        bytes[6] = -52;
        bytes[7] = getByte7(bytes);
        return bytes;
    }


    /**
     * Adds indexes 2 through 6 as signed bytes and keeps the low 8 bits, which matches the
     * unsigned sum mod 256. For AC 02 FE 06 00 00 CC: -2+6+0+0-52 = -48, and -48 & 0xFF = 0xD0. It
     * returns -1 when index 0 is not FLAG. A buffer starting with FLAG needs at least 7 bytes,
     * else it throws ArrayIndexOutOfBoundsException.
     */
    public static byte getByte7(byte[] buf) {
        int sum = 0;
        if (buf[0] == FLAG) {
            for (int i = 2; i < 7; i++) {
                sum += buf[i];
            }
            return (byte) (sum & 0xff);
        }
        return -1;
    }

    /**
     * Command 0xFA with payload 1, 0, 0; indexes 4 and 5 keep Java's default 0.
     */
    private void writeUser(byte type) {
        byte[] bytes = new byte[8];
        bytes[0] = -84;
        bytes[1] = type;
        bytes[2] = -6;
        bytes[3] = 0x01;
        bytes[6] = -52;
        bytes[7] = getByte7(bytes);
        BleManager.getInstance().writeDataToCharacteristic(bytes);
    }

    /**
     * Command 0xFB. The payload is sex, age and height read from the inherited personBean, and sex
     * is cast straight to a byte.
     */
    private void writeUserInfo(byte type) {
        byte[] bytes = new byte[8];
        bytes[0] = -84;
        bytes[1] = type;
        bytes[2] = -5;
        // Age and height go through a hex string and back, so 25 becomes "19" and then 0x19, which
        // is 25. An age below 16 is padded to two hex digits. A height below 16 gives one digit and
        // an empty array, and indexing it throws. Values of 256 or more keep only their first two
        // hex digits.
        bytes[3] = (byte) personBean.getSex();
        bytes[4] = hexStringToBytes(String.format("%02x", personBean.getAge()))[0];
        bytes[5] = hexStringToBytes(Integer.toHexString(personBean.getHeight()))[0];
        bytes[6] = -52;
        bytes[7] = getByte7(bytes);
        BleManager.getInstance().writeDataToCharacteristic(bytes);
    }

    //同步日期
    private void writeDate(byte type) {
        // Command 0xFD. getDate gives "yyMMdd", and each two-digit pair is parsed as decimal, so a
        // month "12" is sent as 12 (0x0C), not as 0x12.
        String s = getDate();
        byte[] bytes = new byte[8];
        bytes[0] = -84;
        bytes[1] = type;
        bytes[2] = -3;

        bytes[3] = Integer.valueOf(s.substring(0, 2)).byteValue();
        bytes[4] = Integer.valueOf(s.substring(2, 4)).byteValue();
        bytes[5] = Integer.valueOf(s.substring(4, 6)).byteValue();
        bytes[6] = -52;
        bytes[7] = getByte7(bytes);
        BleManager.getInstance().writeDataToCharacteristic(bytes);
    }


    //同步时间
    private void writeTime(byte type) {
        // Command 0xFC, built the same way from "HHmmss". For example, "093005" sends 9, 30, 5.
        String s = getTime();
        byte[] bytes = new byte[8];
        bytes[0] = -84;
        bytes[1] = type;
        bytes[2] = -4;
        bytes[3] = Integer.valueOf(s.substring(0, 2)).byteValue();
        bytes[4] = Integer.valueOf(s.substring(2, 4)).byteValue();
        bytes[5] = Integer.valueOf(s.substring(4, 6)).byteValue();
        bytes[6] = -52;
        bytes[7] = getByte7(bytes);
        BleManager.getInstance().writeDataToCharacteristic(bytes);
    }


    /**
     * A new SimpleDateFormat is built on each call. It formats the current time in the default
     * time zone, and HH is 24-hour, so the hour is 0 to 23.
     */
    public static String getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    //十六进制表示的字符串转换为字节数组
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null. Input is uppercased, so lowercase digits work. Each
        // pair becomes one byte, high nibble first: "1a" gives 0x1A = 26. With an odd length, the
        // final character is ignored.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Returns the digit's position in the uppercase digit string; any character outside 0-9 and
     * A-F gives -1.
     */
    private static byte toByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Only type 4 is handled. Tokens: 0 is the type, 1 the gender, 2-3 the weight or field
     * selector, 4-5 the value, 6 the separator. Other types, fewer than 8 tokens, or frames that
     * complete nothing return null. A non-hex number token throws NumberFormatException, which the
     * JSONException catch does not handle.
     */
    @Override
    public String parse(final int type, String data) {
        switch (type) {
            case 4:
                try {
                    String[] dataArray = data.split(" ");
                    if (dataArray != null && dataArray.length >= 8) {
                        // These two keys are written into the object on every accepted frame.
                        jsonObject.put("deviceType", 7);
                        jsonObject.put("bodyFat", 1);
                        unit = "kg";
                        // Stores the reported type so setup frames sent afterwards carry it.
                        deviceType = dataArray[0];
                        String gender = dataArray[1];
                        String weightHigh = dataArray[2];
                        String weightLow = dataArray[3];
                        String valueHigh = dataArray[4];
                        String valueLow = dataArray[5];
                        String separator = dataArray[6];
                        // Gender codes are matched, but no branch acts on them.
                        switch (gender) {
                            case "00":
                                break;
                            case "01":
                                break;
                            case "02":
                                break;
                            case "03":
                                break;
                            case "FF":
                                break;

                        }
                        switch (separator) {
                            case "CE":
                                // CE is a live reading. Weight is the hex value of tokens 2 and 3
                                // joined, divided by 10: "02" "BC" gives 0x02BC = 700, so "70.0".
                                // It is stored but not returned.
                                jsonObject.put("operationType", "0");//0 为称重过程
                                jsonObject.put("weight", "" + Integer.parseInt(weightHigh + weightLow, 16) / 10f);
                                jsonObject.put("unit", unit);

                                BleLog.e(TAG, (String) null);
                                break;
                            case "CA":
                                BleLog.e(TAG, (String) null);

                                // CA returns the final weight at once without resetting the
                                // object, so the weight stays available for the muscle calculation
                                // in later CB frames.
                                jsonObject.put("operationType", "1");//1 为称重结束，已获得体重数据，继续获取体脂数据
                                jsonObject.put("weight", "" + Integer.parseInt(weightHigh + weightLow, 16) / 10f);
                                jsonObject.put("unit", unit);
                                if (jsonObject != null && jsonObject.has("operationType"))
                                    return jsonObject.toString();

                                break;

                            case "CB":
                                BleLog.e(TAG, "operationType " + "1 " + data);
                                // When token 2 is "FE", token 3 selects the field and tokens 4-5
                                // hold its hex value. Other CB frames only reach the completeness
                                // check.
                                if ("FE".equals(weightHigh)) {
                                    BleLog.e(TAG, "operationType " + "2 " + data);
                                    jsonObject.put("operationType", "2");//2 为获取体脂数据
                                    if ("00".equals(weightLow)) {
                                        BleLog.e(TAG, "operationType  00");

                                        //体重（kg）÷身高^2（m）
                                        float weight = Integer.parseInt(valueHigh + valueLow, 16) / 10f;
                                        jsonObject.put("weight", "" + weight);
                                        // This overwrites the CA weight. For 70.0 kg and a height
                                        // of 175, 1.75² = 3.0625, so bmi ≈ 22.86. A height of 0
                                        // makes bmi infinite, and JSONObject.put rejects
                                        // non-finite doubles with a JSONException, caught below.
                                        double height = ((float) personBean.getHeight()) / 100.0;
                                        float bmi = (float) (weight / (height * height));
                                        jsonObject.put("bmi", (double) bmi);
                                        BleLog.e(TAG, "weight ===== " + weight + "  personBean.getHeight() ===== " + personBean.getHeight() + "   bmi ===== " + bmi);
                                    } else if ("05".equals(weightLow)) {

                                        BleLog.e(TAG, "operationType  05     :  " + data);

                                        // The value divided by 10 is a percentage of the stored
                                        // weight: 0x0190 = 400 gives 40.0% of 70.0 = 28.0.
                                        // optDouble reads the weight string; with no weight
                                        // stored, the result is 0.
                                        jsonObject.put("muscle", "" + (Integer.parseInt(valueHigh + valueLow, 16) / 10f / 100 * jsonObject.optDouble("weight", 0d)));
                                    } else if ("06".equals(weightLow)) {

                                        BleLog.e(TAG, "operationType  06     :  " + data);
                                        // Stored as the raw integer, with no division by 10.
                                        jsonObject.put("bmr", "" + Integer.parseInt(valueHigh + valueLow, 16));
                                    } else if ("07".equals(weightLow)) {

                                        BleLog.e(TAG, "operationType  07     :  " + data);

                                        jsonObject.put("bone", "" + Integer.parseInt(valueHigh + valueLow, 16) / 10f);
                                    } else if ("08".equals(weightLow)) {

                                        BleLog.e(TAG, "operationType  08     :  " + data);

                                        jsonObject.put("water", "" + Integer.parseInt(valueHigh + valueLow, 16) / 10f);

                                    } else if ("02".equals(weightLow)) {

                                        BleLog.e(TAG, "operationType  08     :  " + data);
                                        float infat = Integer.parseInt(valueHigh + valueLow, 16) / 10f;

                                        BleLog.e(TAG, "infat:===  " + infat);
                                        jsonObject.put("inFat", "" + infat);
                                    }
                                }
                                // Returned only once water, bone, bmr, muscle and inFat are all
                                // present, in any order across frames; bmi and weight are not
                                // required. The object is then replaced so the next measurement
                                // starts empty.
                                if ((jsonObject != null && jsonObject.has("operationType"))
                                        && jsonObject.has("water") && jsonObject.has("bone")
                                        && jsonObject.has("bmr") && jsonObject.has("muscle") && jsonObject.has("inFat")) {

                                    String result = jsonObject.toString();
                                    jsonObject = new JSONObject();
                                    return result;
                                }
                                break;

                            case "CC":
                                // When token 3 is "06", token 4 holds unit codes 00-03, the same
                                // codes changeUnitCmd produces.
                                if ("06".equals(weightLow)) {
                                    //单位由当前有单位转换为另一个单位
                                    if ("00".equals(valueHigh)) {
                                        unit = "kg";
                                    } else if ("01".equals(valueHigh)) {
                                        unit = "LB";
                                    } else if ("02".equals(valueHigh)) {
                                        unit = "ST";
                                    } else if ("03".equals(valueHigh)) {
                                        unit = "斤";
                                    }
                                    BleLog.e("单位", " " + unit + " " + valueHigh);
                                }
                                break;
                            case "C9":
                                break;
                            case "C8":
                                break;
                            case "C7":
                                break;
                            case "C6":
                                break;
                        }
                        // Runs after every accepted frame, so the unit chosen in the CC branch
                        // reaches only its log line, and CE and CA weights are always labelled kg.
                        unit = "kg";
                    }

                } catch (JSONException e) {
                    BleLog.e(TAG, e.toString());

                }
                break;
        }
        return null;
    }


    /**
     * Codes 0-3 map to the same byte value. Any other value returns DEVICE_UNKNOW (0xFF), which
     * changeUnit treats as no code.
     */
    public static byte changeUnitCmd(int unit) {
        switch (unit) {
            case 0:
                return 0x00;//"kg";
            case 1:
                return 0x01;//"lb";
            case 2:
                return 0x02;//"st:lb";
            case 3:
                return 0x03;//"斤";
        }
        return DEVICE_UNKNOW;
    }

}
