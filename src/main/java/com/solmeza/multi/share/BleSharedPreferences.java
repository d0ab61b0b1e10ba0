/*
 * Keeps the app's device and settings state in a named preference store, through one lazily
 * created instance that layers typed getters and setters over the setValue and getValue calls
 * inherited from CommonPreferences. Simple values (flags, ints, strings, one long) go straight to
 * a string key. Structured objects are turned into JSON text on save and parsed back by
 * getTargetValue on read, which yields null when the stored text is empty. init passes the Context
 * and the fixed store name to the parent. clearData and onkeyReset write chosen values back to
 * groups of keys rather than removing them.
 */
package com.solmeza.multi.share;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.entity.CalorieAndDistanceGoal;
import com.solmeza.multi.entity.ConfigGPS;
import com.solmeza.multi.entity.Menstrual;
import com.solmeza.multi.entity.MenstrualRemind;
import com.solmeza.multi.entity.SportModeSort;
import com.solmeza.multi.util.GsonUtil;

public class BleSharedPreferences extends CommonPreferences {

    private static final String BIND_DEVICE_ADDR = "bind_device_addr";

    /**
     * Despite the name, BIND_CODE holds a boolean flag, written by setBindCode and read back with
     * false as the fallback.
     */
    private static final String BIND_CODE = "BIND_CODE";

    // 设备名
    private static final String DEVICE_NAME = "device.name";

    private static final String UUID = "device_uuid";

    private static final String FUNTION_INFOS = "FUNTION_INFOS";

    public static final String SPORT_MODE = "SPORT_MODE";

    private static final String BIND_CMD_REMOVE_HANDLE = "BIND_CMD_REMOVE_HANDLE";

    //判断是否是绑定
    private static final String ISBIND = "isbind";

    /**
     * Public, unlike most keys, so other code can also use it through getIntValue and
     * saveIntValue.
     */
    public static final String LANGUAGE_KEY = "LANGUAGE_KEY";

    public static final String TIME_FORMAT_KEY = "TIME_FORMAT_KEY";

    private static final String WEATHER_SWITCH = "WEATHER_SWITCH";

    private static final String IS_REBOOT_CMD = "IS_REBOOT_CMD";

    private static final String IS_CAN_CONNECT = "iscan.connect";

    private static final String ISFIRST = "isfirsr";

    private static final String WEEK_START_DAY = "WEEK_START_DAY";

    private static final String STAT_DEVICE_INFO_SOURCE = "stat_device_info_source";

    private static final String LAST_STAT_DEVICE_INFO_TIME = "last_stat_device_info_time";

    private static final String ONE_KEY_START_SYNC_ACTIVITY_DATA = "ONE_KEY_START_SYNC_ACTIVITY_DATA";

    private static final String SUMMER_TIME = "SUMMER_TIME";

    private static final String KEY_LAST_CONNECTED_DEVICE_INFO = "lastConnectedDeviceInfo";

    private static final String KEY_COLLECT_REBOOT_LOG = "isNeedCollectRebootLog";

    private static final String SET_CONFIG_GPS_PARA = "SET_CONFIG_GPS_PARA";

    private static final String SET_MUSIC_CONTROL_STATUS = "SET_MUSIC_CONTROL_STATUS";

    private static final String HEART_RATE_MODE = "HEART_RATE_MODE";

    private static final String SET_USER_INFO_AND_GOAL = "SET_USER_INFO_AND_GOAL";

    private static final String SOS = "sos";

    private static final String Shortcut = "Shortcut";

    /**
     * Unlike the other keys this is a non-static, non-final instance field. With the private
     * constructor and getInstance there is one shared instance, so in practice it acts as the
     * fixed key "WatchDial".
     */
    private String WatchDial = "WatchDial";

    private static final String RESET_UP_HAND_GESTRUE  = "RESET_UP_HAND_GESTRUE";

    private static final String NEW_UP_HAND_GESTRUE = "NEW_UP_HAND_GESTRUE";

    /**
     * The stored key text is "STEP_OFFSET_INDEX", not the constant's name, and getSportOffsetIndex
     * reads whatever is saved under that string.
     */
    private static final String SPORT_OFFSET_INDEX = "STEP_OFFSET_INDEX";

    private static final String HEART_RATE_OFFSET_INDEX = "HEART_RATE_OFFSET_INDEX";

    private static final String BLOOD_PRESSED_OFFSET_INDEX = "BLOOD_PRESSED_OFFSET_INDEX";

    private static final String SAVE_TIME = "SAVE_TIME";

    private static final String BIND_AUTH_CODE = "BIND_AUTH_CODE";

    /**
     * Name of the preference store, handed to CommonPreferences.init together with the Context.
     */
    private static final String SP_NAME = "solmeza_multi_app";

    private static final String KEY_MENSTRUATION = "MENSTRUATION";

    private static final String KEY_MENSTRUATION_REMIND = "MENSTRUATION_REMIND";

    private static final String KEY_CALORIE_DISTANCE_GOAL = "CALORIE_DISTANCE_GOAL";

    private static final String CLEAN_DATA = "CLEAN_DATA";

    private static final String SET_MAX_HEART_RATE_EARLY_WARNING = "SET_MAX_HEART_RATE_EARLY_WARNING";

    private static final String SET_BIND_CMD_REQUEST_RESULT = "SET_BIND_CMD_REQUEST_RESULT";

    private static final String KEY_SPORT_MODE_SORT = "SPORT_MODE_SORT";
    private static final String SET_SCREEN_BRIGHTNESS = "SET_SCREEN_BRIGHTNESS";
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static BleSharedPreferences instance;

    private BleSharedPreferences() {

    }

    public final static BleSharedPreferences getInstance() {

        // The first caller builds the instance, and later callers get the same object back.
        if (instance == null)
            instance = new BleSharedPreferences();
        return instance;
    }


    public void init(Context context) {
        // Passes the fixed SP_NAME along with the Context, so callers only choose the Context and
        // never the store name.
        super.init(context, SP_NAME);
    }

    /**
     * Resets just four entries: the bind flag goes off, the bound address is emptied, the
     * first-run flag goes back to true and SOS goes off. Everything else, such as the device name
     * or UUID, keeps its value.
     */
    public void clearData() {

        setIsBind(false);

        setBindDeviceAddr("");

        setIsFirst(true);

        setSos(false);
    }

    /**
     * Writes back a broad set of entries, mostly to the same values their getters use as
     * fallbacks. For example, BIND_CMD_REMOVE_HANDLE, WEATHER_SWITCH and ISFIRST are set to true
     * and WEEK_START_DAY to 1, matching getIsBindRemoveHande, getWeatherSwitch, getIsFirst and
     * getWeekStart. Keys it does not touch keep their stored values, among them the blood-pressure
     * offset index, summer time, screen brightness, the reboot-log flag, the last connected
     * device, the GPS config, the menstruation data, the calorie and distance goal and the sport
     * mode sort.
     */
    public void onkeyReset() {

        setBindDeviceAddr("");

        setLanguage(0);

        setTimeFormat(0);

        setBindCode(false);

        setDeviceName("");

        setUUid("");

        setFunctionInfos("");

        setSportMode("");

        setIsBindRemoveHande(true);

        setIsBind(false);

        setWeatherSwitch(true);

        setSos(false);

        setIsRebootCmd(false);

        setIsCanConnect(false);

        setIsFirst(true);

        setWeekStart(1);

        setShortcut("");

        setWatchDial("");

        setSportOffsetIndex(0);

        setHeartRateOffsetIndex(0);

        setSaveTime(0);

        setBindAuthCode("");

        setCleanData(false);

        setMaxHeartRateEarlyWarning("");

        setBindCmdRequestResult(false);

        setMusicControlStatus(false);

        setOneKeyStartSyncActivityData(false);

        // Empties NEW_UP_HAND_GESTRUE, the key setUpHandGestrue writes; the separate
        // RESET_UP_HAND_GESTRUE flag is left as it is.
        setUpHandGestrue("");

        setHeartRateMode("");

        setUserInfoAndGoal(false);
    }

    public void setBindDeviceAddr(String addr) {
        setValue(BIND_DEVICE_ADDR, addr);
    }

    public String getBindDeviceAddr() {
        return getValue(BIND_DEVICE_ADDR, "");
    }

    public void setLanguage(int language) {
        setValue(LANGUAGE_KEY, language);
    }

    public int getLanguage() {
        return getValue(LANGUAGE_KEY, 0);
    }

    public void setTimeFormat(int timeFormat) {
        setValue(TIME_FORMAT_KEY, timeFormat);
    }

    public int getTimeFormat() {
        return getValue(TIME_FORMAT_KEY, 0);
    }

    public void setBindCode(boolean isBindCode) {
        setValue(BIND_CODE, isBindCode);
    }

    public boolean getBindCode() {
        return getValue(BIND_CODE, false);
    }

    public void setDeviceName(String deviceName) {
        setValue(DEVICE_NAME, deviceName);
    }

    public String getDeviceName() {
        return getValue(DEVICE_NAME, "");
    }

    public void setUUid(String uuid) {
        setValue(UUID, uuid);
    }

    public String getUUid() {
        return getValue(UUID, "");
    }

    public void setFunctionInfos(String functionInfos) {
        setValue(FUNTION_INFOS, functionInfos);
    }

    public String getFunctionInfos() {
        return getValue(FUNTION_INFOS, "");
    }

    public void setSportMode(String sports) {
        setValue(SPORT_MODE, sports);
    }

    public String getSportMode() {
        return getValue(SPORT_MODE, "");
    }

    public void setIsBindRemoveHande(boolean isBind) {
        setValue(BIND_CMD_REMOVE_HANDLE, isBind);
    }

    public boolean getIsBindRemoveHande() {
        // The fallback here is true, unlike most flags in this class, which fall back to false;
        // WEATHER_SWITCH and ISFIRST also use true.
        return getValue(BIND_CMD_REMOVE_HANDLE, true);
    }

    public void setIsBind(boolean isBind) {
        setValue(ISBIND, isBind);
    }

    public boolean getIsBind() {
        return getValue(ISBIND, false);
    }

    public void setWeatherSwitch(boolean isOpen) {
        setValue(WEATHER_SWITCH, isOpen);
    }

    public boolean getWeatherSwitch() {
        return getValue(WEATHER_SWITCH, true);
    }

    public void setSos(boolean sos) {
        setValue(SOS, sos);
    }

    public boolean getSos() {

        return getValue(SOS, false);
    }

    public void setIsRebootCmd(boolean isBind) {
        setValue(IS_REBOOT_CMD, isBind);
    }

    public boolean getIsRebootCmd() {
        return getValue(IS_REBOOT_CMD, false);
    }

    public void setIsCanConnect(boolean isBind) {
        setValue(IS_CAN_CONNECT, isBind);
    }

    public boolean getIsCanConnect() {
        return getValue(IS_CAN_CONNECT, false);
    }

    public void setIsFirst(boolean isBind) {
        setValue(ISFIRST, isBind);
    }

    public boolean getIsFirst() {
        return getValue(ISFIRST, true);
    }

    public void setWeekStart(int day) {
        setValue(WEEK_START_DAY, day);
    }

    public int getWeekStart() {
        // Falls back to week start 1, the same value onkeyReset writes.
        return getValue(WEEK_START_DAY, 1);
    }

    public void setShortcut(String json) {
        setValue(Shortcut, json);
    }

    public String getShortcut() {
        return getValue(Shortcut, "");
    }

    public void setWatchDial(String num) {
        setValue(WatchDial, num);
    }

    public String getWatchDial() {
        return getValue(WatchDial, "");
    }


    public int getSportOffsetIndex() {
        return getValue(SPORT_OFFSET_INDEX, 0);
    }

    public void setSportOffsetIndex(int value) {
        setValue(SPORT_OFFSET_INDEX, value);
    }

    public int getHeartRateOffsetIndex() {
        return getValue(HEART_RATE_OFFSET_INDEX, 0);
    }

    public void setHeartRateOffsetIndex(int value) {
        setValue(HEART_RATE_OFFSET_INDEX, value);
    }

    public int getBloodPressedOffsetIndex() {
        return getValue(BLOOD_PRESSED_OFFSET_INDEX, 0);
    }

    public void setBloodPressedOffsetIndex(int value) {
        setValue(BLOOD_PRESSED_OFFSET_INDEX, value);
    }

    public int getSaveTime() {
        return getValue(SAVE_TIME, 0);
    }

    public void setSaveTime(int value) {
        setValue(SAVE_TIME, value);
    }

    public String getBindAuthCode() {
        return getValue(BIND_AUTH_CODE, "");
    }

    public void setBindAuthCode(String value) {
        setValue(BIND_AUTH_CODE, value);
    }

    public boolean isCleanData() {
        return getValue(CLEAN_DATA, false);
    }

    public void setCleanData(boolean value) {
        setValue(CLEAN_DATA, value);
    }

    public void setMaxHeartRateEarlyWarning(String value) {
        setValue(SET_MAX_HEART_RATE_EARLY_WARNING, value);
    }

    public String getMaxHeartRateEarlyWarning() {
        return getValue(SET_MAX_HEART_RATE_EARLY_WARNING, "");
    }

    public boolean getBindCmdRequestResult() {
        return getValue(SET_BIND_CMD_REQUEST_RESULT, false);
    }

    public void setBindCmdRequestResult(boolean value) {
        setValue(SET_BIND_CMD_REQUEST_RESULT, value);
    }

    public void setMusicControlStatus(boolean value) {
        setValue(SET_MUSIC_CONTROL_STATUS, value);
    }

    public boolean getMusicControlStatus() {
        return getValue(SET_MUSIC_CONTROL_STATUS, false);
    }

    public void setOneKeyStartSyncActivityData(boolean value) {
        setValue(ONE_KEY_START_SYNC_ACTIVITY_DATA, value);
    }

    public boolean getOneKeyStartSyncActivityData() {
        return getValue(ONE_KEY_START_SYNC_ACTIVITY_DATA, false);
    }

    public void setUpHandGestrue(String data) {
        setValue(NEW_UP_HAND_GESTRUE, data);
    }

    public String getUpHandGestrue() {
        return getValue(NEW_UP_HAND_GESTRUE, "");
    }


    public String getHeartRateMode() {
        return getValue(HEART_RATE_MODE, "");
    }

    public void setHeartRateMode(String value) {
        setValue(HEART_RATE_MODE, value);
    }

    public void setUserInfoAndGoal(boolean value) {
        setValue(SET_USER_INFO_AND_GOAL, value);
    }

    public boolean getUserInfoAndGoal() {
        return getValue(SET_USER_INFO_AND_GOAL, false);
    }

    public void setResetUpHandGestrue(boolean value) {
        setValue(RESET_UP_HAND_GESTRUE, value);
    }

    public boolean getResetUpHandGestrue() {
        return getValue(RESET_UP_HAND_GESTRUE, false);
    }

    public int  getScreenBrightness() {
        // Falls back to a brightness of 60. Neither clearData nor onkeyReset writes this key, so a
        // stored value survives both.
        return getValue(SET_SCREEN_BRIGHTNESS, 60);
    }

    public void setScreenBrightness(int value) {
        setValue(SET_SCREEN_BRIGHTNESS, value);
    }

    public boolean getSummerTime() {
        return getValue(SUMMER_TIME, false);
    }

    public void setSummerTime(boolean var) {
        setValue(SUMMER_TIME, var);
    }

    public void saveLastConnectedDeviceInfo(BleDevice device) {
        // Serialises the whole device with Gson. Passing null stores the text "null", which
        // getTargetValue turns back into null because Gson parses that literal to null.
        String saveStr = new Gson().toJson(device);
        setValue(KEY_LAST_CONNECTED_DEVICE_INFO, saveStr);
    }

    public BleDevice getLastConnectedDeviceInfo() {
        // Returns null when the key holds an empty string; otherwise the stored JSON is parsed
        // into a new BleDevice.
        return getTargetValue(KEY_LAST_CONNECTED_DEVICE_INFO, BleDevice.class);
    }

    public void setIsNeedCollectRebootLog(boolean value) {
        setValue(KEY_COLLECT_REBOOT_LOG, value);
    }

    public boolean isNeedCollectRebootLog() {
        return getValue(KEY_COLLECT_REBOOT_LOG, false);
    }

    public void setGpsConfigPara(ConfigGPS info) {
        // Stored as JSON text and read back through getGpsConfigPara, which copies only four of
        // its fields.
        setValue(SET_CONFIG_GPS_PARA, new Gson().toJson(info));
    }

    public void saveLastStatDeviceInfoTime(long time) {
        setValue(LAST_STAT_DEVICE_INFO_TIME, time);
    }

    public long getLastStatDeviceInfoTime() {
        // The 0L literal makes this a long read, matching the long written by
        // saveLastStatDeviceInfoTime.
        return getValue(LAST_STAT_DEVICE_INFO_TIME, 0L);
    }

    public String getDeviceStatInfoSource() {
        return getValue(STAT_DEVICE_INFO_SOURCE, "");
    }

    public void saveDeviceStatInfoSource(String deviceInfo) {
        setValue(STAT_DEVICE_INFO_SOURCE, deviceInfo);
    }

    public void saveMenstruation(Menstrual menstrual) {
        // Written with GsonUtil.toJson but read back by getTargetValue with a plain Gson, so both
        // must produce and accept the same JSON shape for a round trip to work.
        String menstrualStr = GsonUtil.toJson(menstrual);
        setValue(KEY_MENSTRUATION, menstrualStr);
    }

    public Menstrual getMenstruation() {
        return getTargetValue(KEY_MENSTRUATION, Menstrual.class);
    }

    public void saveMenstruationRemind(MenstrualRemind menstruationRemind) {
        String jsonStr = GsonUtil.toJson(menstruationRemind);
        setValue(KEY_MENSTRUATION_REMIND, jsonStr);
    }

    public MenstrualRemind  getMenstrualRemind(){
        return getTargetValue(KEY_MENSTRUATION_REMIND, MenstrualRemind.class);
    }

    public void saveCalorieAndDistanceGoal(CalorieAndDistanceGoal goal) {
        String goalStr = GsonUtil.toJson(goal);
        setValue(KEY_CALORIE_DISTANCE_GOAL, goalStr);
    }

    public CalorieAndDistanceGoal getCalorieAndDistanceGoal(){
        return getTargetValue(KEY_CALORIE_DISTANCE_GOAL, CalorieAndDistanceGoal.class);
    }

    public void saveSportModeSort(SportModeSort modeSort) {
        String sortStr = GsonUtil.toJson(modeSort);
        setValue(KEY_SPORT_MODE_SORT, sortStr);
    }

    public SportModeSort getSportModeSort(){
        return getTargetValue(KEY_SPORT_MODE_SORT, SportModeSort.class);
    }

    public ConfigGPS getGpsConfigPara() {
        // Parses the stored JSON, or gets null if the key is empty.
        ConfigGPS info = getTargetValue(SET_CONFIG_GPS_PARA, ConfigGPS.class);

        if (info != null) {
            // Returns a fresh ConfigGPS holding only gnsValue, cycleMS, operationMode and
            // startMode. Any other field ConfigGPS has keeps the value its constructor gives, not
            // the stored one.
            ConfigGPS temp = new ConfigGPS();
            temp.gnsValue = info.gnsValue;
            temp.cycleMS = info.cycleMS;
            temp.operationMode = info.operationMode;
            temp.startMode = info.startMode;
            return temp;
        }

        return null;
    }

    /**
     * Shared JSON reader for the object-valued keys: it reads the key with an empty-string
     * fallback and parses the text with a new Gson into the requested class.
     */
    private <T> T getTargetValue(String key, Class<T> clz) {
        String jsonValue = getValue(key, "");

        // Empty text means nothing was saved, so null is returned without parsing. Non-empty text
        // that is not valid JSON for clz makes Gson throw, and nothing here catches it.
        if (!TextUtils.isEmpty((jsonValue)))
            return new Gson().fromJson(jsonValue, clz);

        return null;
    }

    /***
     * 根据指定的key获取对应的值，针对int
     * @param key
     * @param defaultValue
     * @return
     */
    public int getIntValue(String key, int defaultValue){
        // Any key can be passed, including the public LANGUAGE_KEY and TIME_FORMAT_KEY.
        // getIntValue(LANGUAGE_KEY, 0) makes the same getValue call as getLanguage, so both see
        // the same number.
        return getValue(key, defaultValue);
    }

    /***
     * 根据给定的key保存一个指定的值，针对int
     * @param key
     * @param value
     */
    public void saveIntValue(String key, int value) {
        // Makes the same setValue call as the typed int setters, so saveIntValue(TIME_FORMAT_KEY,
        // 1) followed by getTimeFormat() yields 1.
        setValue(key, value);
    }

    /***
     * 根据指定的key获取对应的值，针对String
     * @param key
     * @param defaultValue
     * @return
     */
    public String getStringValue(String key, String defaultValue){
        // Works for the public SPORT_MODE key as well: getStringValue(SPORT_MODE, "") gives the
        // same result as getSportMode().
        return getValue(key, defaultValue);
    }

    /***
     * 根据给定的key保存一个指定的值，针对String
     * @param key
     * @param value
     */
    public void saveStringValue(String key, String value) {
        // Goes straight to setValue with no JSON step, so it suits plain text keys. Text stored
        // this way under an object key such as MENSTRUATION is what the next getMenstruation tries
        // to parse.
        setValue(key, value);
    }

}
