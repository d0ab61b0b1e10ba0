/*
 * Shared compile-time constants: broadcast action names, intent extra and preference keys, integer
 * codes for binding, scanning and Bluetooth on or off, frame-marker labels, and GATT UUID strings.
 * Receivers match actions and extras by exact string value, so the sender and the receiver must
 * both use these same constants. The values are inlined wherever they are used, so after changing
 * one, every user must be recompiled.
 */
package com.wellarix.utils;

public class Constants {
    /**
     * POIUtil.createExcelT splits rows into sheets by this value, but createExcelSleep uses a
     * literal 1500, so both need changing together.
     */
    public final static int EXCEL_DATA_PER_SHEET = 1500 ;  //每个sheet 1500个数据
    /**
     * Used as the SharedPreferences file name. Changing it makes previously stored values
     * unreachable.
     */
    public static final String PKG_NAME = "com.wellarix.smartpregnantbt";

    /**
     * The action value is matched verbatim, including its spelling, so the text must stay
     * identical on both ends.
     */
    public final static String ACTION_DEVICE_FOUD =
            "com.wellarix.smartpregnant.ACTION_DEVICE_FOUD";

    public final static String ACTION_DEVICE_NOT_FOUD =
            "com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD";

    public final static String ACTION_END_SCAN =
            "com.wellarix.smartpregnant.ACTION_END_SCAN";

    public final static String ACTION_GATT_CONNECTED =
            "com.wellarix.smartpregnant.ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_DISCONNECTED =
            "com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED";

    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED";

    public final static String ACTION_DATA_AVAILABLE =
            "com.wellarix.smartpregnant.ACTION_DATA_AVAILABLE";

    public final static String ACTION_DIS_RTD_SEND =
            "com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND";
    public final static String ACTION_DIS_HISTORY_SEND =
            "com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND";
    public final static String ACTION_DIS_RTD_RESULT =
            "com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT";
    public final static String ACTION_DIS_HISTORY_RESULT =
            "com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT";

    public final static String ACTION_DIS_RTD_PARSE =
            "com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE";

    public final static String ACTION_DIS_HISTORY_PARSE =
            "com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE";

    public final static String ACTION_SET_CHARA =
            "com.wellarix.smartpregnant.ACTION_SET_CHARA";

    public final static String ACTION_ADD_DEVICE =
            "com.wellarix.smartpregnant.ACTION_ADD_DEVICE";

    public final static String EXTRA_DATA =
            "com.wellarix.smartpregnant.EXTRA_DATA";

    public final static String SEND_DATA = "sendData";

    public final static String SET_CANCEL_BOUND = "cancelBound";

    public final static String PARSE_RESULT = "parseResult";

    public final static String ISARAH_SET_SUCCEED = "isarahSetSucceed";

    public final static String DEVICE_NAME = "deviceName";

    public final static String DEVICE_ADDRESS = "deviceAddress";

    /**
     * Binding state codes; they are ints, while SmartDevice stores its bound state as a String.
     */
    public final static int NOT_BOUND = 1;
    public final static int BOUNDED = 2;
    public final static int CANCEL_BOUND = 3;

    /**
     * Values overlap across groups: SCAN_DEVICE equals BOUNDED and DEVICE_SCANNED equals
     * CANCEL_BOUND. Keep these groups in separate switches or message types.
     */
    public final static int SCAN_DEVICE = 2;

    public final static int SCAN_PERIOD = 12000;

    public final static int DEVICE_SCANNED = 3;

    /** 代表关闭蓝牙 **/
    public final static int SET_BT_OFF = 0;
    /** 代表打开蓝牙 **/
    public final static int SET_BT_ON = 1;

    public final static String ISARAH_WRITE_ERROR = "isarahWriteError";
    public final static String ISARAH_SET_FAILED = "isarahSetFailed";

    /**
     * bytes2HexString emits uppercase digits, so this text matches its output for the bytes 0x5A
     * 0xA5.
     */
    public final static String END_FLAG = "5AA5";

    /**
     * Parallel label sets, one for T1 frames and one for sleep frames; each covers process, start,
     * part, end, error and part-error.
     */
    public final static String PROCESS_T1_FRAME = "process_t1_frame";
    public final static String START_T1_FRAME = "start_t1_frame";
    public final static String PART_T1_FRAME = "part_t1_frame";
    public final static String END_T1_FRAME = "end_t1_frame";
    public final static String ERROR_T1_FRAME = "error_t1_frame";
    public final static String ERROR_PART_T1 = "error_part_t1";


    public final static String PROCESS_SLEEP_FRAME = "process_sleep_frame";
    public final static String START_SLEEP_FRAME = "start_sleep_frame";
    public final static String PART_SLEEP_FRAME = "part_sleep_frame";
    public final static String END_SLEEP_FRAME = "end_sleep_frame";
    public final static String ERROR_SLEEP_FRAME = "error_sleep_frame";
    public final static String ERROR_PART_SLEEP = "error_part_sleep";

    public final static int RESEND_CMD_TIME = 3;

    /**
     * These UUIDs use the Bluetooth base UUID with a 16-bit short value; 0x2A19 is the standard
     * Battery Level characteristic.
     */
    public final static String READ_CHARA = "000034e2-0000-1000-8000-00805f9b34fb"; // 读特征
    public final static String WRITE_CHARA = "000034e1-0000-1000-8000-00805f9b34fb";
    public final static String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";

     /**
      * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
      * turn notifications or indications on or off.
      */
     public final static String WRITE_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";


    public final static int PART_FRAME_NUM = 25;

}
