/*
 * Holds the identifiers that the band's Bluetooth LE code shares: broadcast action names, extra
 * keys, connection-state labels, and the service and characteristic UUIDs grouped by service. Each
 * UUID is built once during class initialisation by passing its text through getFullLenUUID, so
 * short 16-bit ids and full 128-bit ids can be mixed in the declarations.
 */
package com.cysavia.band.ble;

import android.text.TextUtils;

import java.util.UUID;

public final class BleConst {

    /**
     * Checkup kind ids are the strings "1", "2" and "3", not ints.
     */
    public interface CHECKUPID {
        String TEMPERATURE_ID = "1";
        String HEARTRATE_ID = "2";
        String GENO2_ID = "3";
    }
    /**包名*/
    public static final String PACKAGENAME = "com.cysavia.band";
    /**更新数据*/
    public static final String REPORT_DATA_AVIAL_ACTION = "com.cysavia.band.ble.REPORT_DATA_AVIAL_ACTION";
    /**校准数据有效*/
    public static final String CHECKUP_DATA_AVIAL_ACTION = "com.cysavia.band.ble.CHECKUP_DATA_AVIAL_ACTION";
    /**设备名称*/
    public static final String BLE_DEVICE_NAME = "BLE_DEVICE_NAME";
    /**设备mac地址*/
    public static final String BLE_DEVICE_ADDRESS = "BLE_DEVICE_ADDRESS";

    /**
     * Connection-state values are the Chinese label text itself, not codes.
     */
    public interface OperateState {
        String FINDED_YES = "未连接";
        String CONNECTING = "连接中";
        String CONNECTED = "已连接";
    }

    /**
     * 设备基本信息
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString(getFullLenUUID("E08A2FC0-9C89-5F50-BC0C-D5E703357348"));
    /**
     * Four-character ids like this one are expanded onto the Bluetooth base UUID, so "2FC1"
     * becomes "00002fc1-0000-1000-8000-00805f9b34fb"; it is not derived from the 128-bit service
     * UUID above.
     */
    public static final UUID DEVICE_INFO_NAME_CHA_UUID = UUID.fromString(getFullLenUUID("2FC1"));
    public static final UUID DEVICE_BASISINFO_CHA_UUID = UUID.fromString(getFullLenUUID("2FC2"));
    public static final UUID DEVICE_INFO_ELECTRONIC_QUANTITY_UUID = UUID.fromString(getFullLenUUID("2FC3"));

    /**
     * 校准
     */
    public static final UUID CHECKUP_SERVICE_UUID = UUID.fromString(getFullLenUUID("08972311-02D9-76E0-158B-BA4AFB434F30"));
    public static final UUID CHECKUP_PARAM_CHA_UUID = UUID.fromString(getFullLenUUID("2312"));
    public static final UUID CHECKUP_DATA_UPDATE_CHA_UUID = UUID.fromString(getFullLenUUID("2313"));
    public static final UUID DEVICE_INFO_CURRENT_TIME_UUID = UUID.fromString(getFullLenUUID("2FC4"));


    /**
     * 固件升级服务
     */
    public static final UUID FIRMWARE_SERVICE_UUID = UUID.fromString(getFullLenUUID("6ED920F3-82D9-B34C-7197-C7B7E659125D"));
    public static final UUID FIRMWARE_UPDATE_CHA_UUID = UUID.fromString(getFullLenUUID("20F5"));
    public static final UUID DEVICELOG_CHA_UUID = UUID.fromString(getFullLenUUID("20F4"));

    /**
     * 数据同步
     */
    public static final UUID DATA_SYNC_SERVICE_UUID = UUID.fromString(getFullLenUUID("D5D60CE6-482D-E535-2DC4-0B31BDA46F33"));
    public static final UUID DATA_SYNC_SWITCH_CHA_UUID = UUID.fromString(getFullLenUUID("0CE7"));
    public static final UUID DATA_SYNC_DATA_CHA_UUID = UUID.fromString(getFullLenUUID("0CE8"));
    public static final UUID DATA_SYNC_DONE_CHA_UUID = UUID.fromString(getFullLenUUID("0CE9"));


    /**
     * 监测模板服务
     */
    public static final UUID MONITOR_TEMPLATE_SERVICE_UUID = UUID.fromString(getFullLenUUID("4E2ADA6A-010E-8B61-0183-D8F8E52BE592"));
    public static final UUID MONITOR_TEMPLATE_SET_CHA_UUID = UUID.fromString(getFullLenUUID("DA6B"));
    public static final UUID MONITOR_TEMPLATE_RESULT_CHA_UUID = UUID.fromString(getFullLenUUID("DA6C"));

    /**
     * 报警
     */
    public static final UUID ALARM_SERVICE_UUID = UUID.fromString(getFullLenUUID("CA853B90-4EF6-C04B-3B26-7691BEE88AAF"));
    public static final UUID WARNING_CHA_UUID = UUID.fromString(getFullLenUUID("3B91"));

    /**
     * 设置中心
     */
    public static final UUID SETTINGS_SERVICE_UUID = UUID.fromString(getFullLenUUID("47F2DD12-3FC0-E119-43DD-0082B196D53A"));
    /**
     * These three limit characteristics use full 128-bit ids, while the threshold one below uses a
     * short id.
     */
    public static final UUID SETTINGS_TEMPERATURE_LIMIT_CHA_UUID = UUID.fromString(getFullLenUUID("7C5AEBDF-D6E0-E8F6-EF72-2088ADB493D5"));
    public static final UUID SETTINGS_HEARTRATE_LIMIT_CHA_UUID = UUID.fromString(getFullLenUUID("14B0CFE9-40FE-59C5-FBDB-18F237514FF6"));
    public static final UUID SETTINGS_SPO2_LIMIT_CHA_UUID = UUID.fromString(getFullLenUUID("EA914A8D-BB39-7812-5F2D-7E60393B8F00"));
    public static final UUID SETTINGS_THRESHOLD_LIMIT_CHA_UUID = UUID.fromString(getFullLenUUID("DD13"));

    /**
     * 设备验证
     */
    public static final UUID AUTHENTICATION_SERVICE_UUID = UUID.fromString(getFullLenUUID("C3888939-ADFA-D623-5AA0-CA5BD7AC1A22"));
    public static final UUID AUTHENTICATION_PWD_UUID = UUID.fromString(getFullLenUUID("8940"));
    public static final UUID AUTHENTICATION_INPUTPWD_UUID = UUID.fromString(getFullLenUUID("8942"));
    public static final UUID AUTHENTICATION_RESULT_UUID = UUID.fromString(getFullLenUUID("8941"));


    /**
     * 描述
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(getFullLenUUID("2902"));

    /**
     * 运动服务
     */
    public static final UUID SPORTS_SERVICE_UUID = UUID.fromString(getFullLenUUID("70C8CACD-CD32-28FF-178D-139F830BCB32"));

    /**
     * Built from the same text as AUTHENTICATION_SERVICE_UUID, so the two constants hold equal
     * values.
     */
    public static final UUID BLE_CAST_UUID = UUID.fromString(getFullLenUUID("C3888939-ADFA-D623-5AA0-CA5BD7AC1A22"));

    /**
     * 血压
     */
    public static final UUID BP_SERVICE_UUID = UUID.fromString(getFullLenUUID("FFF0"));
    public static final UUID BP_WRT_UUID = UUID.fromString(getFullLenUUID("FFF2"));
    public static final UUID BP_READ_UUID = UUID.fromString(getFullLenUUID("FFF1"));

    /**
     * Returns null for null or empty input. A four-character id is wrapped as "0000" + id +
     * "-0000-1000-8000-00805F9B34FB" and lowercased, and any other text is only lowercased,
     * without checking its format. Every constant above relies on this returning non-null text,
     * since UUID.fromString throws on null or malformed text.
     */
    public static String getFullLenUUID(String uuid) {

        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        // The length check runs before trim, so an id with surrounding spaces takes the other
        // branch.
        if (4 == uuid.length()) {
            StringBuffer realUUID = new StringBuffer("0000");
            realUUID.append(uuid.trim()).append("-0000-1000-8000-00805F9B34FB");
            return realUUID.toString().toLowerCase();
        }

        return uuid.toLowerCase();
    }

    /**
     * 根据透传uuid获取广播16进制内容
     *
     * @param uuid UUID
     * @return String
     */
    private static String getReverseUUID(UUID uuid) {

        // UUID.toString gives 36 characters, and 32 remain once the four dashes are removed, so
        // the loop below handles 16 pairs.
        byte[] bytes = uuid.toString().replace("-", "").getBytes();
        int startIndex = 0;
        StringBuffer resultBuffer = new StringBuffer();
        while (startIndex < bytes.length) {
            int endIndex = startIndex + 2;
            byte[] goalByte = ByteUtil.cutByte(bytes, startIndex, endIndex);
            int highIndex = (goalByte[0] & 0xFF) << 4;
            int result = highIndex + (goalByte[1] & 0xFF);
            resultBuffer.append((byte) result);
            startIndex = endIndex;
        }

        return resultBuffer.reverse().toString();
    }

}
