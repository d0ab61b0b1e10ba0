/*
 * Keeps a sorted, static table that maps integer device IDs to DeviceBean entries, filled once
 * when the class loads, and converts between IDs, code strings and picker labels. getDeviceValues
 * turns the table into labels of the form "CODE==id", led by the placeholder "请选择". getDeviceType
 * reads such a label, or a bare code, back into its ID, and getDevice fetches the bean for an ID.
 * The int category constants at the top are a separate set of numbers from the table keys.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.bean.DeviceBean;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds only static members and a static initializer, so each caller works on the same class-level
 * table.
 */
public class DeviceType {


    /**
     * Returned by getDeviceType for empty input, for the placeholder and when no code matches; it
     * equals the -1 that getDeviceType starts from, so all three cases give the same value.
     */
    public static final int ERROR = -1;
    /**
     * The category codes are not contiguous: 6 is not used, and SLIMMING (7) is declared further
     * down, so don't assume a range check such as 1..14 covers only real categories.
     */
    public static final int SPORT = 1;//运动类
    public static final int SLEEP = 2;//睡眠
    public static final int BLOOD_PREES = 3;//血压
    public static final int BLOOD_GLUCOSE = 4;//血糖
    public static final int TEMPERATURE = 5;//体温
    public static final int HEART = 8;// 心率
    public static final int SPO2 = 9;// 血氧
    public static final int URINALYSIS = 10;// 尿检仪
    public static final int SLEEP_PRO = 11;//监护仪

    public static final int FETAL = 12;// 胎心仪
    public static final int ECG = 13;// 心电

    public static final int BT = 14;//BT通用


    public static final int SLIMMING = 7;// 体脂体重秤


    //手环
    public final static String THREESEVEN_BLUETOOTH = "THREESEVEN_BLUETOOTH";
    //秤
    public final static String THS_BLUETOOTH = "THS_BLUETOOTH";
    //秤
    public final static String EBAN_BLUETOOTH = "EBAN_BLUETOOTH";
    //手环
    public final static String HANYOU_BLUETOOTH = "HANYOU_BLUETOOTH";
    //手环
    public final static String GJTX_BLUETOOTH = "GJTX_BLUETOOTH";
    //秤
    public final static String KANGK_SIM = "KANGK_SIM";
    //鞋
    public final static String VILIDIC_AUTH2 = "VILIDIC_AUTH2";
    //秤
    public final static String AIGO = "AIGO";
    //手环
    public final static String XIAOMI = "XIAOMI";
    //秤
    public final static String XIAOMI_WEIGHT = "XIAOMI_WEIGHT";
    //秤
    public final static String KANGK_BLUETOOTH = "KANGK_BLUETOOTH";
    //体温枪
    public final static String AIGO_TEMP = "AIGO_TEMP";
    /**
     * Matching compares these string values, not the field names, so changing a value changes
     * which table entry getDeviceType finds.
     */
    public final static String MIO_LINK = "MIO_LINK";
    //健身
    public final static String MIO_FUSE = "MIO_FUSE";
    //健身
    public final static String MIO_ALPHA2 = "MIO_ALPHA2";
    //体脂秤
    public final static String WOLAI_WEIGHT = "WOLAI_WEIGHT";
    //体脂秤
    public final static String WOLAI_BODY_FAT = "FG223LB";
    //体脂秤
    public final static String MYBODY = "MYBODY";
    //体脂秤
    public final static String UBUNTA = "UBUNTA";

    //电子体温计
    public final static String BAOLAITE_TIWENJI = "BAOLAITE_TIWENJI";

    //血压
    public final static String BAOLAITE_BLOOD = "BAOLAITE_BLOOD";
    //血糖
    public final static String YUWELL_BLOODGLUCOSE = "YUWELL_BLOODGLUCOSE";
    //血压
    public final static String YUWELL_BP = "YUWELL_BP";
    //血压
    public final static String BIOLAND_BPM = "BIOLAND_BPM";
    //血糖
    public final static String BIOLAND_BGM = "BIOLAND_BGM";
    //血压
    public final static String XIMENG_BLOODPRESS = "XIMENG_BLOODPRESS";
    //血糖
    public final static String SANNUO_BLOODGLUCOSE = "SANNUO_BLOODGLUCOSE";

    //血压
    public final static String MUMU_BP = "MUMU_BP";
    //血压
    public final static String KANGTAI_BLOODPRESS = "KANGTAI_BLOODPRESS";

    //血糖
    public final static String KANGXUN_BLOODGLUCOSE = "KANGXUN_BLOODGLUCOSE";
    //血糖
    public final static String BAIJIE_BLOODGLUCOSE = "BAIJIE_BLOODGLUCOSE";
    //秤
    public final static String MO_SCALE = "MO_SCALE";
    //运动手环
    public final static String WOQI_SPORT = "WOQI_SPORT";
    //体温计
    public final static String KIDOO_TEMPERATURE = "KIDOO_TEMPERATURE";
    //血糖
    public final static String AIGO_BLOODGLUCOSE = "AIGO_BLOODGLUCOSE";
    //血糖
    public final static String Carenovo_BLOODGLUCOSE = "CARENOVO_BLOODGLUCOSE";
    //手环
    public final static String LEXIN_AUTH2 = "LEXIN_AUTH2";
    /**
     * The field name differs from its value; both the table and getDeviceType use the value
     * "TANGPLUS_CODE", so a search by the field's spelling finds nothing.
     */
    public final static String DIEBETESPLUS = "TANGPLUS_CODE";
    public final static String LINK_TOP = "LINK_TOP";
    public final static String HEKE_SPORT = "HEKE_SPORT";

    //HTTPAPI
    public final static String FERACE_API = "FERACE_API";
    //血糖
    public final static String MIYOU_BLOODGLUCOSE = "MIYOU_BLOODGLUCOSE";
    //血糖
    public final static String MAIBOBO_BLOODGLUCOSE = "MAIBOBO_BLOODGLUCOSE";
    //手环
    public final static String CLINGBAND = "CLINGBAND";

    //血糖
    public final static String ANTANG_BLOODGLUCOSE = "ANTANG_BLOODGLUCOSE";
    /**
     * No table entry uses this code, so getDeviceType returns ERROR for it and it never appears in
     * getDeviceValues.
     */
    public final static String SANNUO_GPRS = "SANNUO_GPRS";
    public final static String KANGK_BPW1 = "KANGK_BPW1";
    //体脂秤
    public final static String OMRON_HBF_219T = "OMRON_HBF_219T";
    //血压
    public final static String SHIXIN_BP = "SHIXIN_BP";
    //血压
    public final static String YUWELL_590 = "YUWELL_590";
    //儿童体温计
    public final static String LEYU_CHILD_THERMOMETER = "LEYU_CHILD_THERMOMETER";
    //手环
    public final static String LAKALA_BAND = "LAKALA_BAND";
    //心电
    public final static String MYWEAR_ECG = "MYWEAR_ECG";
    //体脂仪
    public final static String CARDIO_BF = "CARDIO_BF";
    //指夹式血氧仪
    public final static String BIOLIGHT_OXIMETER = "BIOLIGHT_OXIMETER";
    //血压
    public final static String AIAOLE_A221_BLOOD_PRESS = "AIAOLE_A221_BLOOD_PRESS";
    /**
     * No table entry uses this code either, so passing it to getDeviceType yields ERROR.
     */
    public final static String MY_SLEEP_ART_API = "MY_SLEEP_ART_API";
    //新体温枪
    public final static String AIQIANGUA_API = "AIQIANGUA_API";
    //一体机
    public final static String FERACE_BT = "FERACE_BT";
    //A666B血压仪
    public final static String AIAOLE_A666B_BLUETOOTH = "AIAOLE_A666B_BLUETOOTH";
    //血氧仪
    public final static String SHUQITONG_OXIMETER_BLUETOOTH = "SHUQITONG_OXIMETER_BLUETOOTH";
    //血氧仪
    public final static String KANGTAI_OXIMETER = "KANGTAI_OXIMETER";
    //秤
    public final static String YUNKANGBAO_SCALE_BLUETOOTH = "YUNKANGBAO_SCALE_BLUETOOTH";
    //秤
    public final static String TONGFANG_SCALE_BLUETOOTH = "TONGFANG_SCALE_BLUETOOTH";
    //体温计
    public final static String BOGUAN_THERMOMETER_BLUETOOTH = "BOGUAN_THERMOMETER_BLUETOOTH";
    //秤
    public final static String BOGUAN_SCALE_BLUETOOTH = "BOGUAN_SCALE_BLUETOOTH";
    //血压
    public final static String YIAN_BLUETOOTH_BLOODPRESS = "YIAN_BLUETOOTH_BLOODPRESS";
    //血糖
    public final static String YIAN_BLUETOOTH_BLOODGLUCOSE = "YIAN_BLUETOOTH_BLOODGLUCOSE";
    //体温枪
    public final static String LEYU2_THERMOMETER_BLUETOOTH = "LEYU2_THERMOMETER_BLUETOOTH";
    //尿常规检测仪
    public final static String EZON_INFO = "EZON_INFO";
    public final static String JINGHONG_FILO1 = "JINGHONG_FILO1";
    public final static String JINGHONG_FILO2 = "JINGHONG_FILO2";
    public final static String FEIBITE_CK12_BT = "FEIBITE_CK12_BT";
    public final static String EZONE_INFO = "EZONE_INFO";
    public final static String FEIBITE_CK11S_BT = "FEIBITE_CK11S_BT";
    public final static String FEIBITE_CK13_BT = "FEIBITE_CK13_BT";

    public final static String HEKE_FILO3_BT = "HEKE_FILO3_BT";

    public final static String MUMU_BLOODPRESS_BT = "MUMU_BLOODPRESS_BT";
    public final static String YICHENG_BLOODGLUCOSE_BT = "YICHENG_BLOODGLUCOSE_BT";

    public final static String PELREREX_DOT = "PELREREX_DOT";
    public final static String XUNZHI_M95 = "XUNZHI_M95";
    public final static String XUNZHI_M91 = "XUNZHI_M91";

    public final static String PELREREX_REST_ON = "PELREREX_REST_ON";
    public final static String DONGHA_BAND_BT = "DONGHA_BAND_BT";
    public final static String OMRON_BP_BT = "OMRON_BP_BT";
    public final static String SINOCARE_AIR_BG_BT = "SINOCARE_AIR_BG_BT";
    public final static String COMPER_TEMP_BT = "COMPER_TEMP_BT";
    //体温
    public final static String WELLARIX_TEMP_BT = "WELLARIX_TEMP_BT";
    //秤
    public final static String WELLARIX_SCALES_BT = "WELLARIX_SCALES_BT";
    public final static String ZHAOGUAN_BO_BT = "ZHAOGUAN_BO_BT";
    public final static String BODY_CLOTH_BT = "BODY_CLOTH_BT";
    //胎心
    public final static String COMPER_FETAL_HR_BT = "COMPER_FETAL_HR_BT";
    //胎心
    public final static String BIOLIGHT_FETAL_HR_BT = "BIOLIGHT_FETAL_HR_BT";


    public final static String WELLARIX_PREG_TEMP_BT = "WELLARIX_PREG_TEMP_BT";
    public final static String DONGHUA_POM_BAND_BT = "DONGHUA_POM_BAND_BT";
    public final static String DONGHA_DH115LITE_BAND_BT = "DONGHA_DH115LITE_BAND_BT";

    public final static String BOZLUN_BT = "BOZLUN_BT";
    public final static String SKMEI_BT = "SKMEI_BT";
    public final static String KAPAQI_THERMOMETER_BT = "KAPAQI_THERMOMETER_BT";
    public final static String KAPAQI_ECG_BT = "KAPAQI_ECG_BT";


    public final static String RUIKANG_ECG_BT = "RUIKANG_ECG_BT";

    public final static String BOZLUN_BT_B30 = "BOZLUN_BT_B30";

    public final static String FILO2_BT = "FILO2_BT";

    public final static String ZHENSHI_SPORT = "ZHENSHI_SPORT";
    //手表
    public final static String ZHENSHI_WATCH = "ZHENSHI_WATCH";

    public final static String MCLOUD_BP = "MCLOUD_BP";
    //耳温枪
    public final static String MCLOUD_EAR_TEMP = "MCLOUD_EAR_TEMP";
    //秤
    public final static String MCLOUD_WEIGHT = "MCLOUD_WEIGHT";
    //体温
    public final static String MCLOUD_TEMP = "MCLOUD_TEMP";

    //mcloud血氧
    public final static String MCLOUD_OXY = "MCLOUD_OXY";
    //mcloud血糖
    public final static String MCLOUD_BG = "MCLOUD_BG";
    //mcloud尿检
    public final static String MCLOUD_URINALYSIS = "MCLOUD_URINALYSIS";

    //mcloud胎心
    public final static String MCLOUD_FETAL = "MCLOUD_FETAL";

    public final static String MCLOUD_ECG = "MCLOUD_ECG";

    public final static String XIEN_BG = "XIEN_BG";

    public static final String WOLAI_FG265URB = "WOLAI_FG265URB";

    /**
     * None of these three codes is put into the table, so for each of them getDevice has no ID to
     * return and getDeviceType returns ERROR.
     */
    public static final String PHONE = "PHONE";
    public static final String QINGXIANG_SLEEP = "QINGXIANG_SLEEP";
    public static final String YUYUE_TEMP = "YUYUE_TEMP";

    /**
     * A TreeMap keeps keys in ascending order whatever the insertion order, so the entries for 34
     * and 39 that are put after 40 still come before it when iterated. Gaps such as 28, 31 and 33
     * have no entry. Each key is put only once; putting an existing key again would silently
     * replace its bean.
     */
    private static TreeMap<Integer, DeviceBean> DeviceTypes = new TreeMap<>();

    static {

        //手环
        DeviceTypes.put(1, new DeviceBean(THREESEVEN_BLUETOOTH, 2));
        //秤
        DeviceTypes.put(2, new DeviceBean(THS_BLUETOOTH, 3));
        //秤
        DeviceTypes.put(3, new DeviceBean(EBAN_BLUETOOTH, 3));
        //手环
        DeviceTypes.put(4, new DeviceBean(HANYOU_BLUETOOTH));
        //手环
        DeviceTypes.put(5, new DeviceBean(GJTX_BLUETOOTH));
        //秤
        DeviceTypes.put(6, new DeviceBean(KANGK_SIM, 5));
        //鞋
        DeviceTypes.put(7, new DeviceBean(VILIDIC_AUTH2, 4));
        //秤
        DeviceTypes.put(8, new DeviceBean(AIGO));
        //手环
        DeviceTypes.put(9, new DeviceBean(XIAOMI, 4));
        //秤
        DeviceTypes.put(10, new DeviceBean(XIAOMI_WEIGHT));
        //秤
        DeviceTypes.put(11, new DeviceBean(KANGK_BLUETOOTH));
        //体温枪
        DeviceTypes.put(12, new DeviceBean(AIGO_TEMP));
        // Entries built with the one-argument constructor take whatever default DeviceBean sets
        // for its second value.
        DeviceTypes.put(13, new DeviceBean(MIO_LINK));
        //健身
        DeviceTypes.put(14, new DeviceBean(MIO_FUSE));
        DeviceTypes.put(15, new DeviceBean(MIO_ALPHA2));
        //体脂秤
        DeviceTypes.put(16, new DeviceBean(WOLAI_WEIGHT));
        //体脂秤
        DeviceTypes.put(17, new DeviceBean(WOLAI_BODY_FAT));
        //体脂秤
        DeviceTypes.put(18, new DeviceBean(MYBODY));
        DeviceTypes.put(19, new DeviceBean(UBUNTA));
        //电子体温计
        DeviceTypes.put(20, new DeviceBean(BAOLAITE_TIWENJI));
        //血压
        DeviceTypes.put(21, new DeviceBean(BAOLAITE_BLOOD));
        //血糖
        DeviceTypes.put(22, new DeviceBean(YUWELL_BLOODGLUCOSE));
        //血压
        DeviceTypes.put(23, new DeviceBean(YUWELL_BP));
        //血压
        DeviceTypes.put(24, new DeviceBean(BIOLAND_BPM));
        //血糖
        DeviceTypes.put(25, new DeviceBean(BIOLAND_BGM));
        //血压
        DeviceTypes.put(26, new DeviceBean(XIMENG_BLOODPRESS));
        //血糖
        DeviceTypes.put(27, new DeviceBean(SANNUO_BLOODGLUCOSE));
        //血压
        DeviceTypes.put(29, new DeviceBean(MUMU_BP));
        //血压
        DeviceTypes.put(30, new DeviceBean(KANGTAI_BLOODPRESS));


        //血糖
        DeviceTypes.put(32, new DeviceBean(KANGXUN_BLOODGLUCOSE, 3));
        //秤
        DeviceTypes.put(35, new DeviceBean(MO_SCALE));
        DeviceTypes.put(36, new DeviceBean(LINK_TOP));
        DeviceTypes.put(37, new DeviceBean(HEKE_SPORT));
        //血糖
        DeviceTypes.put(38, new DeviceBean(ANTANG_BLOODGLUCOSE, 3));
        //手环
        DeviceTypes.put(40, new DeviceBean(CLINGBAND, 4));

        //手环
        DeviceTypes.put(34, new DeviceBean(WOQI_SPORT));
        //体温计
        DeviceTypes.put(39, new DeviceBean(KIDOO_TEMPERATURE));
        //血糖
        DeviceTypes.put(41, new DeviceBean(AIGO_BLOODGLUCOSE));
        //血糖
        DeviceTypes.put(42, new DeviceBean(Carenovo_BLOODGLUCOSE));
        //手环
        DeviceTypes.put(43, new DeviceBean(LEXIN_AUTH2, 4));

        // This is one of the few entries built with an explicit second argument, here 1; the
        // others are 2, 3, 4 or 5, or the one-argument default.
        DeviceTypes.put(44, new DeviceBean(DIEBETESPLUS, 1));

        //血糖
        DeviceTypes.put(45, new DeviceBean(MAIBOBO_BLOODGLUCOSE));

        //血氧
        DeviceTypes.put(50, new DeviceBean(BIOLIGHT_OXIMETER));
        //手环
        DeviceTypes.put(52, new DeviceBean(LAKALA_BAND));
        //血压
        DeviceTypes.put(54, new DeviceBean(YIAN_BLUETOOTH_BLOODPRESS));
        //血糖
        DeviceTypes.put(55, new DeviceBean(YIAN_BLUETOOTH_BLOODGLUCOSE));
        //血糖
        DeviceTypes.put(56, new DeviceBean(BAIJIE_BLOODGLUCOSE));
        //儿童体温枪
        DeviceTypes.put(57, new DeviceBean(LEYU_CHILD_THERMOMETER));
        //血氧
        DeviceTypes.put(61, new DeviceBean(KANGTAI_OXIMETER));
        //血氧仪
        DeviceTypes.put(62, new DeviceBean(SHUQITONG_OXIMETER_BLUETOOTH));
        //体脂秤
        DeviceTypes.put(67, new DeviceBean(TONGFANG_SCALE_BLUETOOTH));
        //体脂秤
        DeviceTypes.put(68, new DeviceBean(YUNKANGBAO_SCALE_BLUETOOTH));
        //体温枪
        DeviceTypes.put(69, new DeviceBean(BOGUAN_THERMOMETER_BLUETOOTH));
        //体脂秤
        DeviceTypes.put(70, new DeviceBean(BOGUAN_SCALE_BLUETOOTH));
        //A666B 血压仪
        DeviceTypes.put(71, new DeviceBean(AIAOLE_A666B_BLUETOOTH));
        //体温枪
        DeviceTypes.put(72, new DeviceBean(LEYU2_THERMOMETER_BLUETOOTH));

        // Keys 73 and 74, and 116 further down, use three different codes, so each is matched on
        // its own.
        DeviceTypes.put(73, new DeviceBean(JINGHONG_FILO1));
        DeviceTypes.put(74, new DeviceBean(JINGHONG_FILO2));
        //尿常规检测仪
        DeviceTypes.put(75, new DeviceBean(EZON_INFO));
        DeviceTypes.put(77, new DeviceBean(FEIBITE_CK11S_BT));
        DeviceTypes.put(78, new DeviceBean(FEIBITE_CK12_BT));
        DeviceTypes.put(79, new DeviceBean(FEIBITE_CK13_BT));

        DeviceTypes.put(80, new DeviceBean(HEKE_FILO3_BT));
        DeviceTypes.put(81, new DeviceBean(MUMU_BLOODPRESS_BT));
        DeviceTypes.put(82, new DeviceBean(YICHENG_BLOODGLUCOSE_BT));
        DeviceTypes.put(85, new DeviceBean(PELREREX_DOT));
        DeviceTypes.put(87, new DeviceBean(XUNZHI_M95));
        DeviceTypes.put(88, new DeviceBean(XUNZHI_M91));
        DeviceTypes.put(92, new DeviceBean(PELREREX_REST_ON));
        DeviceTypes.put(93, new DeviceBean(DONGHA_BAND_BT));
        DeviceTypes.put(94, new DeviceBean(OMRON_BP_BT));
        DeviceTypes.put(95, new DeviceBean(SINOCARE_AIR_BG_BT));
        DeviceTypes.put(96, new DeviceBean(COMPER_TEMP_BT));
        DeviceTypes.put(97, new DeviceBean(WELLARIX_TEMP_BT));
        DeviceTypes.put(98, new DeviceBean(WELLARIX_SCALES_BT));
        DeviceTypes.put(99, new DeviceBean(ZHAOGUAN_BO_BT));
        DeviceTypes.put(100, new DeviceBean(BODY_CLOTH_BT));
        DeviceTypes.put(101, new DeviceBean(COMPER_FETAL_HR_BT));

        DeviceTypes.put(102, new DeviceBean(BIOLIGHT_FETAL_HR_BT));

        DeviceTypes.put(103, new DeviceBean(WELLARIX_PREG_TEMP_BT));

        DeviceTypes.put(104, new DeviceBean(DONGHUA_POM_BAND_BT));

        DeviceTypes.put(105, new DeviceBean(DONGHA_DH115LITE_BAND_BT));

        DeviceTypes.put(107, new DeviceBean(FERACE_BT));
        DeviceTypes.put(108, new DeviceBean(BOZLUN_BT));
        DeviceTypes.put(109, new DeviceBean(SKMEI_BT));
        DeviceTypes.put(111, new DeviceBean(KAPAQI_THERMOMETER_BT));

        DeviceTypes.put(112, new DeviceBean(KAPAQI_ECG_BT));

        DeviceTypes.put(113, new DeviceBean(RUIKANG_ECG_BT));

        DeviceTypes.put(115, new DeviceBean(BOZLUN_BT_B30));

        DeviceTypes.put(116, new DeviceBean(FILO2_BT));

        // EZONE_INFO (120) and EZON_INFO (75) are different strings, so they are separate entries
        // and both show up in getDeviceValues.
        DeviceTypes.put(120, new DeviceBean(EZONE_INFO));
        DeviceTypes.put(121, new DeviceBean(ZHENSHI_SPORT));
        DeviceTypes.put(122, new DeviceBean(ZHENSHI_WATCH));

        DeviceTypes.put(123, new DeviceBean(MCLOUD_BP));

        DeviceTypes.put(124, new DeviceBean(AIQIANGUA_API));

        DeviceTypes.put(125, new DeviceBean(MCLOUD_EAR_TEMP));


        DeviceTypes.put(126, new DeviceBean(MCLOUD_WEIGHT));
        DeviceTypes.put(127, new DeviceBean(MCLOUD_TEMP));
        DeviceTypes.put(128, new DeviceBean(MCLOUD_OXY));
        DeviceTypes.put(129, new DeviceBean(MCLOUD_BG));
        DeviceTypes.put(130, new DeviceBean(MCLOUD_URINALYSIS));

        DeviceTypes.put(131, new DeviceBean(MCLOUD_FETAL));

        DeviceTypes.put(132, new DeviceBean(MCLOUD_ECG));

        DeviceTypes.put(133, new DeviceBean(XIEN_BG));

        DeviceTypes.put(135, new DeviceBean(KANGK_BPW1));

        DeviceTypes.put(136, new DeviceBean(OMRON_HBF_219T));
        DeviceTypes.put(137, new DeviceBean(SHIXIN_BP));
        DeviceTypes.put(138, new DeviceBean(YUWELL_590));

        DeviceTypes.put(140,new DeviceBean(MYWEAR_ECG));

        DeviceTypes.put(143,new DeviceBean(CARDIO_BF));

        DeviceTypes.put(144,new DeviceBean(WOLAI_FG265URB));
        DeviceTypes.put(146,new DeviceBean(AIAOLE_A221_BLOOD_PRESS));

    }

    /**
     * Returns the bean stored under deviceID, or null when the ID is zero, negative or missing
     * from the table. For example, 29 gives the MUMU_BP bean, while 28 gives null because no entry
     * uses that key.
     */
    public static DeviceBean getDevice(int deviceID) {
        // No key in the table is below 1, so this only skips the map lookup for values that can
        // never match.
        if (deviceID <= 0) {
            return null;
        }
        // TreeMap.get already returns null for a missing key, so this check gives the same result
        // as the final null.
        if (DeviceTypes.containsKey(deviceID)) {
            return DeviceTypes.get(deviceID);
        } else {
            return null;
        }
    }

    /**
     * Looks up the table key whose bean name equals the code before any "==". For example,
     * "MUMU_BP==29" splits to "MUMU_BP" and returns 29. A bare "MUMU_BP" works as well, because
     * split returns the whole string when there is no "==". The ID written after "==" is never
     * read, so the result depends only on the name.
     */
    public static int getDeviceType(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            return ERROR;
        }
        // The placeholder that getDeviceValues puts first cannot match any bean name, so it is
        // turned away here before the scan.
        if ("请选择".equals(deviceCode)) {
            return ERROR;
        }
        int type = -1;
        // The scan is linear and runs in ascending key order, so if two beans ever shared a name,
        // the lower key would be returned.
        Set<Integer> keySet = DeviceTypes.keySet();
        for (int i : keySet) {
            String name = DeviceTypes.get(i).getName();
            // Logs the incoming code at error level once for each entry checked, not once per
            // call.
            BleLog.e("getDeviceType", "getDeviceType  " + deviceCode);
            // entries look like "NAME==id"; compare only the name part
            if (deviceCode.split("==")[0].equals(name)) {
                // Stopping at the first match keeps the lowest matching key, in line with the
                // ascending key order.
                type = i;
                break;
            }
        }
        return type;
    }

    /**
     * Builds a new array on each call: the placeholder first, then one "CODE==id" label per entry
     * in ascending key order. For example, element 1 is "THREESEVEN_BLUETOOTH==1". The length is
     * the table size plus one, so array index i does not equal device ID i.
     */
    public static String[] getDeviceValues() {
        ArrayList<String> values = new ArrayList<>();
        values.add("请选择");
        Set<Integer> keySet = DeviceTypes.keySet();
        for (int i : keySet) {
            // The "==" separator here must stay in step with the split in getDeviceType, or labels
            // will stop mapping back to their IDs.
            String name = DeviceTypes.get(i).getName() + "==" + i;
            values.add(name);
        }

        // Passing a presized array lets toArray fill it in place rather than allocating another.
        return values.toArray(new String[values.size()]);
    }


}
