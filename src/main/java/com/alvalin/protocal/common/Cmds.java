/*
 * Defines the command names used in this protocol as string constants. Almost every name is a
 * direction tag followed by a short suffix, so the tag alone tells whether a command writes
 * settings, reads data or is a notification; a few names carry no tag. Each field is a static
 * final String built only from literals and other such constants. The compiler therefore folds
 * each one into a single constant and inlines it into every class that uses it, so changing a
 * value means recompiling those classes too.
 */
package com.alvalin.protocal.common;

public class Cmds {

	/**
	 * The three direction tags. Every tagged name begins with exactly one of them; for example,
	 * CMD_WRITE_BOND is "write_" plus "bond", giving "write_bond".
	 */
	public static final String TAG_WRITE = "write_";
	public static final String TAG_READ = "read_";
	public static final String TAG_NOTIFY = "noti_";
	/**
	 * This name is untagged, so grouping commands by tag will not place it in any of the three
	 * groups.
	 */
	public static final String CMD_EXTENDS = "PACE_EXTENDS";

	public static final String CMD_WRITE_ANCS = TAG_WRITE + "ANCS";
	public static final String CMD_WRITE_BATCH_SETTINGS = TAG_WRITE + "batchsettings";
	public static final String CMD_WRITE_BOND = TAG_WRITE + "bond";
	/**
	 * "write_bond_ex" begins with the whole of "write_bond", so code that matches commands with
	 * startsWith rather than equals would take this command for CMD_WRITE_BOND. The same holds for
	 * "write_we_auth_code" against "write_we_auth".
	 */
	public static final String CMD_WRITE_BOND_EX = TAG_WRITE + "bond_ex";
	public static final String CMD_WRITE_DFU_REQUEST = TAG_WRITE + "dfu_req";
	public static final String CMD_WRITE_FACTORY_RESET = TAG_WRITE + "factory_reset";
	public static final String CMD_WRITE_GMT_TIME = TAG_WRITE + "gmt_time";
	public static final String CMD_WRITE_HAND = TAG_WRITE + "hand";
	public static final String CMD_WRITE_HIS_INTERVAL = TAG_WRITE + "history_interval";
	public static final String CMD_WRITE_HOME_PLATE = TAG_WRITE + "home_plate";
	public static final String CMD_WRITE_MSG_BATCH = TAG_WRITE + "msgs";
	public static final String CMD_WRITE_MUSIC_DELETE = TAG_WRITE + "musicdel";
	public static final String CMD_WRITE_MUSIC_REFRESH = TAG_WRITE + "musicrefresh";
	public static final String CMD_WRITE_NO_DISTURB = TAG_WRITE + "no_disturb";
	public static final String CMD_WRITE_NETWORK = TAG_WRITE + "network";
	public static final String CMD_WRITE_PWD = TAG_WRITE + "pwd";
	public static final String CMD_WRITE_OS_TYPE = TAG_WRITE + "os_type";
	public static final String CMD_WRITE_RUNNING_ALGO_PARAMS = TAG_WRITE + "run_algo_param";
	public static final String CMD_WRITE_ELEC_ACCURACY = TAG_WRITE + "elec_acc";
	public static final String CMD_WRITE_SCEREEN_TIMEOUT = TAG_WRITE + "screen_timeout";
	public static final String CMD_WRITE_SWITCH = TAG_WRITE + "switch";
	public static final String CMD_WRITE_ALARM_BATCH = TAG_WRITE + "alarmbatch";
	public static final String CMD_WRITE_TIME = TAG_WRITE + "time";
	public static final String CMD_WRITE_TIME_ALL = TAG_WRITE + "alltime";
	public static final String CMD_WRITE_USER_ACCOUNT = TAG_WRITE + "user_account";
	public static final String CMD_WRITE_USER_PROFILE = TAG_WRITE + "user_profile";
	public static final String CMD_WRITE_WECHAT_AUTH = TAG_WRITE + "we_auth";
	public static final String CMD_WRITE_WECHAT_AUTH_CODE = TAG_WRITE + "we_auth_code";
	public static final String CMD_WRITE_WECHAT_RELAEVENCY = TAG_WRITE + "we_relevency";
	public static final String CMD_WRITE_WECHAT_STATUS = TAG_WRITE + "we_state";
	public static final String CMD_WRITE_WEATHER = TAG_WRITE + "weather";
	public static final String CMD_WRITE_STEP_AIM = TAG_WRITE + "step_aim";
	public static final String CMD_WRITE_STEP_AUTO_REPORT = TAG_WRITE + "step_auto_report";
	/**
	 * Deleting alarms is sent under the write tag, giving "write_delalarm".
	 */
	public static final String CMD_DELETE_ALARMS = TAG_WRITE + "delalarm";
	public static final String CMD_WRITE_STORAGE_SYNC = TAG_WRITE + "sto_sync";
	public static final String CMD_WRITE_PAYMENT = TAG_WRITE + "payment";
	public static final String CMD_WRITE_WE_PAYMENT_ERROR = TAG_WRITE + "we_payment_err";
	public static final String CMD_WRITE_WIFI_CONNECTION = TAG_WRITE + "wifi_con";
	public static final String CMD_WRITE_WIFI_DISCONNECT = TAG_WRITE + "wifi_disconn";

	/**
	 * Read names use the "read_" tag; for example, CMD_READ_BATTERY is "read_battery".
	 */
	public static final String CMD_READ_ALL_WATCHID = TAG_READ + "allwatchid";
	public static final String CMD_READ_BATTERY = TAG_READ + "battery";
	public static final String CMD_READ_BOND_STATE = TAG_READ + "bondstate";
	public static final String CMD_READ_DEV_INFOS = TAG_READ + "devinfos";
	public static final String CMD_READ_DISK_SURPLUS = TAG_READ + "discsurplus";
	public static final String CMD_READ_HOME_PLATE = TAG_READ + "homeplate";
	public static final String CMD_READ_HRM = TAG_READ + "heart_rate";
	public static final String CMD_READ_MUSIC_LIST = TAG_READ + "musiclist";
	public static final String CMD_READ_STEP = TAG_READ + "steps";
	public static final String CMD_READ_VERSION = TAG_READ + "version";
	public static final String CMD_READ_ALARM_SWITCH = TAG_READ + "alarm_switch";
	public static final String CMD_READ_STEPS_HISTORY = TAG_READ + "steps_history";
	public static final String CMD_READ_HRM_HISTORY = TAG_READ + "hrm_history";
	public static final String CMD_READ_RTHRM_HISTORY = TAG_READ + "rthrm_history";
	public static final String CMD_READ_SEDENTETY_HISTORY = TAG_READ + "sedentary_history";
	public static final String CMD_READ_SLEEP_HISTORY = TAG_READ + "sleep_history";
	public static final String CMD_READ_SPORTS_HISTORY = TAG_READ + "sports_history";
	public static final String CMD_READ_STEPRATE_HISTORY = TAG_READ + "steprate_history";
	public static final String CMD_READ_SPEED_HISTORY = TAG_READ + "speed_history";
	/**
	 * This name sits among the reads but is built with the write tag, so its value is
	 * "write_sedentary_setting".
	 */
	public static final String CMD_WRITE_SEDENTARY = TAG_WRITE + "sedentary_setting";
	/**
	 * Built with the read tag, giving "read_verification".
	 */
	public static final String CMD_DO_WECHAR_VERIFICATION = TAG_READ + "verification";
	public static final String CMD_READ_GPS_HISTORY = TAG_READ + "gps_history";
	/**
	 * Carries no tag; its value is the bare suffix "factory_test".
	 */
	public static final String CMD_FACTORY_TEST = "factory_test";

	/**
	 * Notification names are "noti_" plus a suffix, for example "noti_sync_resp".
	 */
	public static final String CMD_NOTIFY_OPEN_LEGAL_NOTICE = TAG_NOTIFY + "open_legal_notice";
	public static final String CMD_NOTIFY_WECHAT_AUTH = TAG_NOTIFY + "wechat_auth";
	public static final String CMD_NOTIFY_PUSH_WECHAT_AUTH = TAG_NOTIFY + "push_wechat_auth";
	public static final String CMD_NOTIFY_WECHAT_RELEVANT = TAG_NOTIFY + "wechat_relevant";
	public static final String CMD_NOTIFY_SYNC_RESP = TAG_NOTIFY + "sync_resp";
	public static final String CMD_NOTIFY_OTA_RESP = TAG_NOTIFY + "ota_resp";
	public static final String CMD_NOTIFY_AUTO_STEP_UPDATE = TAG_NOTIFY + "step_update";
	public static final String CMD_NOTIFY_FATCH_WECHAT_PAYMENT_CODE = TAG_NOTIFY + "fatch_wechat_pay_codes";
	public static final String CMD_NOTIFY_PASSWORD = TAG_NOTIFY + "password";

}
