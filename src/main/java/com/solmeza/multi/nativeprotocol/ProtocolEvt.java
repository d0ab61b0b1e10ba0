package com.solmeza.multi.nativeprotocol;

/**
 * Event and command codes shared with the native protocol layer; each constant carries its numeric
 * code, read with toIndex. Codes are not unique: SET_CMD_HR_SENSOR_PARAM has 110 like
 * SET_CMD_APP_OS, and SET_CMD_GSENSOR_PARAM has 111 like SET_CMD_NOTICE.
 */
public enum ProtocolEvt {

    /**
     * This is the fallback that valueOf(int) returns for an unknown code, so it must stay first in
     * the list.
     */
    VBUS_EVA_NONE(0x0000),

    // SDK connection/disconnection
    SET_BLE_EVT_CONNECT(0x0001),
    SET_BLE_EVT_DISCONNECT(0x0002),

    // SDK synchronous message
    SYNC_EVT_ALARM_SYNC_COMPLETE(0x0003),//sync alarms complete
    SYNC_EVT_CONFIG_SYNC_COMPLETE(0x0004),//sync config complete
    SYNC_EVT_HEALTH_SYNC_COMPLETE(0x0005),//sync health data complete
    SYNC_EVT_HEALTH_PROGRESS(0x0006),//sync health data progress
    SYNC_EVT_ALARM_PROGRESS(0x0007),
    SYNC_EVT_HEALTH_PROCESSING(0x0008),
    SYNC_EVT_ALARM_PROCESSING(0x0009),
    SYNC_EVT_CONFIG_PROCESSING(0x000A),
    SYNC_EVT_CONFIG_FAST_SYNC_COMPLETE(0x000B),
    SYNC_EVT_ACTIVITY_STOP_ONCE(0x000C),
    SYNC_EVT_ACTIVITY_START_ONCE(0x000D),
    SYNC_EVT_ACTIVITY_PROCESSING(0x000E),
    SYNC_EVT_DATA_TRAN_PROCESSING(0x000F),
    SYNC_EVT_DATA_TRAN_COMPLETE(0X0010),
    SYNC_EVT_GPS_PROCESSING(0X0011),

    // SDK control commands
    SET_CMD_ALARM(100),
    SET_CMD_LONG_SIT(101),
    SET_CMD_LOST_FIND(102),
    SET_CMD_FIND_PHONE(103),
    SET_CMD_TIME(104),
    SET_CMD_SPORT_GOAL(105),
    SET_CMD_SLEEP_GOAL(106),
    SET_CMD_USER_INFO(107),
    SET_CMD_UINT(108),
    SET_CMD_HAND(109),
    SET_CMD_APP_OS(110),
    SET_CMD_NOTICE(111),
    SET_HEART_RATE_INTERVAL(112),
    SET_HEART_RATE_MODE(113),
    SET_UP_HAND_GESTURE(114),
    SET_CMD_DEFAULT_CONFIG(115),
    SET_CMD_DO_NOT_DISTURB(116),
    SET_CMD_MUSIC_ONOFF(117),
    SET_CMD_DISPLAY_MODE(118),
    SET_CMD_ONEKEY_SOS(119),
    SET_CMD_HR_SENSOR_PARAM(110),
    SET_CMD_GSENSOR_PARAM(111),
    /**
     * From here the commands use hex codes: 0x007A is 122, which follows SET_CMD_ONEKEY_SOS at
     * 119. JSON setters start at 0x0096, which is 150.
     */
    SET_CMD_REAL_TIME_SENSOR_DATA(0x007A),
    SET_CMD_MOTOR_PARAM(0x007B),
    SET_CMD_WATCH_DIAL(0x007C),
    SET_CMD_SHORTCUT(0x007D),
    SET_CMD_BP_CAL(0x007E),
    SET_CMD_BP_MEASURE(0x007F), JSON_SET_WEATHER_SWITCH(0x0096),
    JSON_SET_SPORT_MODE_SELECT(0x0097),
    JSON_SET_SLEEP_PERIOD(0x0098),
    JSON_SET_WEATHER_DATA(0x0099),
    JSON_SET_SCREEN_BRIGHTNESS(0x009A),
    JSON_SET_CONFIG_GPS(0x009B),
    JSON_SET_CONTROL_GPS(0x009C),
    JSON_SET_CONN_PARAM(0x009D),
    JSON_SET_GPS_HOT_START_PARAM(0X009E),
    JSON_SET_MENSTRUATION(0X009F),
    JSON_SET_MENSTRUATION_REMIND(0X00A0),
    JSON_SET_CALORIE_DISTANCE_GOAL(0x00A1),
    JSON_SET_SPORT_MODE_SORT(0x00A4),


    // device bind command
    BIND_CMD_REQUEST(200),
    BIND_CMD_REMOVE(201),
    BIND_CMD_AUTH(202),
    BIND_CMD_REFUSE(203),
    // SDK get device info
    GET_MAC_ADDR(300),
    GET_DEVICE_INFO(301),
    GET_FUNC_TABLE(302),
    GET_FUNC_TABLE_USER(303),
    GET_LIVE_DATA(304),
    GET_DEVICE_TIME(305),
    GET_NOTICE_STATUS(306),
    GET_HR_SENSOR_PARAM(307),
    GET_GSENSOR_PARAM(308),
    JSON_GET_ACTIVITY_COUNT(309), GET_HID_INFO(310),
    GET_FUNC_TABLE_EX(311),
    GET_GPS_INFO(312),
    GET_GPS_HOT_START_PARAM(313),
    GET_GPS_STATUS(314),
    GET_VERSION_INFO(315),

    // device operate
    OTA_START(400),
    OTA_DIRECT_START(401),
    SYSTEM_OFF_CMD(402),
    REBOOT_CMD(403),
    CONTROL_DISCONNECT(404),
    CLEAN_BOND_INFO(405),
    SET_NOTICE_CALL(410),
    SET_NOTICE_MSG(411),
    SET_NOTICE_STOP_CALL(412),
    SET_NOTICE_CALL_PROCESSING(413),
    SET_NOTICE_MSG_PROCESSING(414),
    // app to ble
    APP_TO_BLE_MUSIC_START(500),
    APP_TO_BLE_MUSIC_STOP(501),
    APP_TO_BLE_PHOTO_START(502),
    APP_TO_BLE_PHOTO_STOP(503),
    APP_TO_BLE_FIND_DEVICE_START(504),
    APP_TO_BLE_FIND_DEVICE_STOP(505),
    APP_TO_BLE_OPEN_ANCS(506),
    APP_TO_BLE_CLOSE_ANCS(507),
    APP_TO_BLE_START_BP(508),
    APP_TO_BLE_END_BP(509),
    APP_TO_BLE_GET_BP(510),

    // ble to app
    BLE_TO_APP_EVT_BASE(550),
    BLE_TO_APP_MUSIC_START(551),
    BLE_TO_APP_MUSIC_PAUSE(552),
    BLE_TO_APP_MUSIC_STOP(553),
    BLE_TO_APP_MUSIC_LAST(554),
    BLE_TO_APP_MUSIC_NEXT(555),
    BLE_TO_APP_PHOTO_SINGLE_SHOT(556),
    BLE_TO_APP_PHOTO_BURES(557),
    BLE_TO_APP_VOLUME_UP(558),
    BLE_TO_APP_VOLUME_DOWN(559),
    BLE_TO_APP_OPEN_CAMERA(560),
    BLE_TO_APP_CLOSE_CAMERA(561),
    BLE_TO_APP_PHONE_ANSWER(562),
    BLE_TO_APP_PHONE_REJECT(563),
    BLE_TO_APP_FIND_PHONE_START(570),
    BLE_TO_APP_FIND_PHONE_STOP(571),
    BLE_TO_APP_ANTI_LOST_START(572),
    BLE_TO_APP_ANTI_LOST_STOP(573),
    BLE_TO_APP_ONEKEY_SOS(574),
    BLE_TO_APP_SENSOR_DATA_NOTICE(575),
    BLE_TO_APP_DEVICE_OPERATE(576),
    BLE_TO_APP_DATA_UPDATE(577),


    // switch
    SWITCH_APP_STAERT(600),
    SWITCH_APP_START_REPLY(601),
    SWITCH_APP_ING(602),
    SWITCH_APP_ING_REPLY(603),
    SWITCH_APP_END(604),
    SWITCH_APP_END_REPLY(605),
    SWITCH_APP_PAUSE(606),
    SWITCH_APP_PAUSE_REPLY(607),
    SWITCH_APP_RESTORE(608),
    SWITCH_APP_RESTORE_REPLY(609),
    SWITCH_APP_BLE_PAUSE(610),
    SWITCH_APP_BLE_PAUSE_REPLY(611),
    SWITCH_APP_BLE_RESTORE(612),
    SWITCH_APP_BLE_RESTORE_REPLY(613),
    SWITCH_APP_BLE_END(614),
    SWITCH_APP_BLE_END_REPLY(615),
    SWITCH_APP_BLE_TIME(616),
    SWITCH_APP_BLE_TIME_REPLY(617),

    SWITCH_BLE_START(620),
    SWITCH_BLE_START_REPLY(621),
    SWITCH_BLE_ING(622),
    SWITCH_BLE_ING_REPLY(623),
    SWITCH_BLE_END(624),
    SWITCH_BLE_END_REPLY(625),
    SWITCH_BLE_PAUSE(626),
    SWITCH_BLE_PAUSE_REPLY(627),
    SWITCH_BLE_RESTORE(628),
    SWITCH_BLE_RESTORE_REPLY(629),
    ACTIVITY_SYNC_TIMEOUT(650),
    ACTIVITY_SYNC_COMPLETE(651),
    ACTIVITY_SYNC_ONCE_COMPLETE_JSON_NOTEICE(652),
    GPS_SYNC_COMPLETE(653),

    // device notices and replies handled by CallBackSysEvtRunnable
    SYNC_CONFIG_COMPLETE(700),
    QUICKLY_SYNC_CONFIG_COMPLETE(701),
    SYNC_HEALTH_COMPLETE(702),
    SYNC_HEALTH_PROGRESS(703),
    SYNC_ACTIVITY_COMPLETE(704),
    SYNC_ACTIVITY_TIME_OUT(705),
    REPORT_64_PER_COMPLETE(706),
    BIND_DIAL_DONE(707),
    BIND_DIAL_PROC(708),
    JSON_REBOOT(709),
    JSON_UPDATE(710),
    JSON_DEV_UPDATE(711),
    JSON_SET_ALARM_COMPLETE(712),
    JSON_SET_ALARM_PROGRESS(713),
    JSON_APP_PHOTO_START(714),
    JSON_APP_PHOTO_STOP(715),
    JSON_APP_MUSIC_START(716),
    JSON_APP_MUSIC_STOP(717),
    SET_CMD_SPORT_MODE(718),
    SET_CMD_SET_HAND_MODE(719),


    // ibeacon
    IBEACON_WRITE_HEAD(0x03E8),
    IBEACON_WRITE_HEAD_REPLY(0x03E9),
    IBEACON_WRITE_UUID(0x03EA),
    IBEACON_WRITE_UUID_REPLY(0x03EB),
    IBEACON_WRITE_PASSWORD(0x03EC),
    IBEACON_WRITE_PASSWORD_REPLY(0x03ED),
    IBEACON_GET_HEAD(0x03EE),
    IBEACON_GET_HEAD_REPY(0x03EF),
    IBEACON_GET_UUID(0x03F0),
    IBEACON_GET_UUID_REPLY(0x03F1),

    //add alarm
    FUNC_ADD_ALARM(5000),
    FUNC_GET_LIB_VERSION(5001),

    // send json data to app
    TRAN_JSON_HEALTH_SPORT(6000),
    TRAN_JSON_HEALTH_SLEEP(6001),
    TRAN_JSON_HEALTH_HR(6002),
    TRAN_JSON_HEALTH_BP(6003),
    TRAN_JSON_HEALTH_GPS(6004),
    TRAN_JSON_V3_SYS_LOG(6005),

    //base define
    EVT_BASE_SET(0x2000),
    EVT_BASE_GET(0x2100),
    EVT_BASE_BLE_REPLY(0x2200),
    EVT_BASE_NOTICE_APP(0x2300),
    EVT_BASE_APP_SET(0x2400),
    EVT_BASE_APP_GET(0x2500),
    EVT_BASE_REQUEST(0x2600);


    /**
     * Result code for success, separate from the event codes; its value matches VBUS_EVA_NONE.
     */
    public final static int SUCCESS = 0x0000;
    private int index = 0;


    private ProtocolEvt(int i) {
        this.index = i;
    }

    public int toIndex() {
        return index;
    }

    /**
     * Returns the largest code; with the list as written that is EVT_BASE_REQUEST, 0x2600 or 9728.
     */
    private static int findMaxIndex() {
        int index = 0;
        for (int i = 0; i < ProtocolEvt.values().length; i++) {
            if (ProtocolEvt.values()[i].index > index) {
                index = ProtocolEvt.values()[i].index;
            }
        }
        return index;
    }

    /**
     * A linear search where the first match in declaration order wins. A duplicated code such as
     * 110 therefore gives SET_CMD_APP_OS, and an unmatched code gives VBUS_EVA_NONE rather than
     * null. Each call to values() copies the array.
     */
    public static ProtocolEvt valueOf(int index) {
        for (int i = 0; i < ProtocolEvt.values().length; i++) {
            if (ProtocolEvt.values()[i].index == index) {
                return ProtocolEvt.values()[i];
            }
        }
        return ProtocolEvt.values()[0];
    }
}
