/*
 * Holds the string keys and values that make up each uploaded log. Public constants serve callers:
 * sync types, feedback type labels and connect-failure causes. Package-private keys and log_type
 * values serve the event builders. Feedback labels and cause texts are human-readable Chinese
 * strings, so editing one changes the value that ends up in the stored logs.
 */
package com.solmeza.multi.event.stat;

public class EventStatConstant {

    /**
     * These hold the same text as the VALUE_LOG_TYPE_SYNC_* constants below.
     */
    public static final String SYNC_TYPE_CONFIG = "sync_config";
    public static final String SYNC_TYPE_HEALTH = "sync_health";
    public static final String SYNC_TYPE_ACTIVITY = "sync_activity";

    /**
     * Feedback labels. FeedbackEvent stores whatever type string it receives under feedback_type,
     * so the label text itself is the recorded value.
     */
    public static final String FEEDBACK_TYPE_MSG_NOTICE_ERROR = "通知提醒异常";

    public static final String FEEDBACK_TYPE_SMS_NOTICE_ERROR = "短信提醒异常";
    public static final String FEEDBACK_TYPE_INCOMING_CALL_ERROR_ = "来电提醒异常";
    public static final String FEEDBACK_TYPE_ALARM_ERROR = "闹钟提醒异常";
    public static final String FEEDBACK_TYPE_UP_HAND_ERROR = "抬腕亮屏异常";
    public static final String FEEDBACK_TYPE_SPORT_MODE_ERROR = "运动模式异常";
    public static final String FEEDBACK_TYPE_CAN_NOT_BOOT_UP = "不能开机";
    public static final String FEEDBACK_TYPE_BATTER_CHARGE_ERROR = "不能充电";
    public static final String FEEDBACK_TYPE_CONNECT_FAILED = "连接失败";
    public static final String FEEDBACK_TYPE_SLEEP_DATA_ERROR = "睡眠数据错误";
    public static final String FEEDBACK_TYPE_VIBRATOR_ERROR = "振动器没有反应";
    public static final String FEEDBACK_TYPE_POWER_LOST_FAST = "耗电过快";
    public static final String FEEDBACK_TYPE_BUTTON_NO_RESPOND = "按键没有反应";
    public static final String FEEDBACK_TYPE_SCREEN_GESTURE_NO_RESPOND = "滑屏没有反应";
    public static final String FEEDBACK_TYPE_HEART_RATE_DATA_ERROR = "心率数据错误";
    public static final String FEEDBACK_TYPE_SPORT_DATA_ERROR = "运动数据错误";
    public static final String FEEDBACK_TYPE_SYNC_FAILED = "同步失败";

    public static final String FEEDBACK_TYPE_OHTER = "其他";

    /**
     * Connect-failure cause texts.
     */
    public static final String CONNECT_CAUSE_ENABLE_NOTICE_FAILED = "开启通知失败";
    public static final String CONNECT_CAUSE_GATT_ERROR = "GATT错误";
    public static final String CONNECT_CAUSE_DISCOVER_SERVICE_FAILED = "发现服务失败";
    public static final String CONNECT_CAUSE_OUT_MAX_RECONNECT_TIMES = "重连次数达到极限值,放弃连接";
    /**
     * EventStat.onConnectFailedEffectCause skips the upload when the cause equals this exact text.
     */
    public static final String CONNECT_CAUSE_NOT_FIND_TARGET_DEVICE = "未扫描到已绑定的设备";

    static final String STATUS_SUCCESS = "成功";
    static final String STATUS_FAILED = "失败";


    //===========key===============
    static final String KEY_STAT_HARDWARE_LOG_DETAIL_INFO = "json_data";


    //====公共=============
    //手机版本
    static final String KEY_COMMON_PHONE_VERSION = "phone_version";
    //手机型号名称
    static final String KEY_COMMON_PHONE_NAME = "phone_name";
    //手机类型（iOS/Android）
    static final String KEY_COMMON_PHONE_TYPE = "phone_type";
    //设备mac
    static final String KEY_COMMON_DEVICE_MAC_ADDRESS = "device_mac_address";
    //设备ID
    static final String KEY_COMMON_DEVICE_ID = "device_id";
    //设备版本号
    static final String KEY_COMMON_DEVICE_VERSION = "device_version";
    //设备名称
    static final String KEY_COMMON_DEVICE_NAME = "device_name";
    //时区
    static final String KEY_COMMON_TIMEZONE = "phone_time_zone";
    //APP名称
    static final String KEY_APP_NAME = "app_name";
    //SDK版本
    static final String KEY_SDK_VERSION = "sdk_version";



    //config，health，activity
    static final String KEY_PROTOCOL_STATUS = "protocol_status";
    //同步失败原因
    static final String KEY_PROTOCOL_CAUSE = "protocol_cause";

    //连接耗时
    static final String KEY_CONNECT_TIME = "connect_time";

    //在线时间
    static final String KEY_ONLINE_TIME = "duration";


    //dfu相关
    static final String KEY_DFU_TIME = "dfu_time";
    static final String KEY_DFU_DEVICE_UNIQUE_ID = "device_unique_id";
    static final String KEY_DFU_COMPLETE_STATE = "complete_state";


    //feedback相关
    static final String KEY_LOG_TYPE = "log_type";
    /**
     * FeedbackEvent writes the caller's type and extra text under these two keys, alongside
     * log_type set to feedback.
     */
    static final String KEY_FEEDBACK_TYPE = "feedback_type";
    static final String KEY_FEEDBACK_EXTRA = "feedback_extra";

    //连接耗时区间
    static final String KEY_CONNECT_TIME_SECTION = "connect_time_section";

    //====================value======================

    static final String VALUE_LOG_TYPE_SYNC_CONFIG = "sync_config";
    /**
     * Values for the log_type key, which tells one kind of event from another within the same log
     * store.
     */
    static final String VALUE_LOG_TYPE_SYNC_HEALTH = "sync_health";
    static final String VALUE_LOG_TYPE_SYNC_ACTIVITY = "sync_activity";
    static final String VALUE_LOG_TYPE_BIND = "bind";
    static final String VALUE_LOG_TYPE_UNBIND = "unbind";
    static final String VALUE_LOG_TYPE_INIT = "init";
    static final String VALUE_LOG_TYPE_ONLINE_TIME = "online_time";
    static final String VALUE_LOG_TYPE_BREAK = "break";
    static final String VALUE_LOG_TYPE_CONNECT_FAILED_CAUSE = "connect_failed_cause";
    static final String VALUE_LOG_TYPE_DFU_COMPLETE_PERCENT = "dfu_complete_percent";
    static final String VALUE_LOG_TYPE_DFU = "dfu";
    static final String VALUE_LOG_TYPE_DFU_ERROR_OCCURRED = "dfu_error_occurred";
    /**
     * DeviceInfoEvent tags its logs with hardware, and FeedbackEvent tags its logs with feedback.
     */
    static final String VALUE_LOG_TYPE_HARDWARE = "hardware";
    static final String VALUE_LOG_TYPE_FEEDBACK = "feedback";
    static final String VALUE_LOG_TYPE_CONNECT_ACTION = "connect_action";


    //DFU相关
    static final String VALUE_DFU_STATE_DOING = "doing";
    static final String VALUE_DFU_STATE_COMPLETE = "complete";


}
