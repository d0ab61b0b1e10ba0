/*
 * Acts as one facade over the native Protocol engine, the BLE scanner and connection manager, and
 * local storage for a wearable band. Most setters follow one path: check the link with
 * isConnectSuccess, save the chosen value to BleSharedPreferences or DBHelper, turn the object
 * into JSON, and pass it with a ProtocolEvt index to Protocol.WriteJsonData. When the link is down
 * they return the isAvailable status code instead. Getters read the saved copy back and build
 * defaults when nothing is stored, so they work offline. Per-device rows are keyed by getBindId,
 * which maps the bound MAC address to a UserDeivce id, and init must run first because it sets the
 * Context, presenters and subsystems that later calls use.
 */
package com.solmeza.multi.nativeprotocol;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ExportJarFileConfig;
import com.dallavan.hcn.pub.util.FileProviderCompat;
import com.velraria.log.DeviceLogTool;
import com.velraria.log.ICollectDeviceRebootLogListener;
import com.velraria.stat.DeviceInfoStatPresenter;
import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.BaseCmdUtil;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.ble.CommissionCallBack;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.ble.SendLogListener;
import com.solmeza.multi.config.Constants;
import com.solmeza.multi.dfu.DFUConfig;
import com.solmeza.multi.dfu.DFUManager;
import com.solmeza.multi.dfu.DFUState;
import com.solmeza.multi.dfu.DFUStateListenerHelper;
import com.solmeza.multi.dfu.firmware.CheckNewVersionPara;
import com.solmeza.multi.dfu.firmware.FirmwareListener;
import com.solmeza.multi.dfu.firmware.FirmwarePackageManager;
import com.solmeza.multi.entity.Alarm;
import com.solmeza.multi.entity.BindAuth;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.entity.CalorieAndDistanceGoal;
import com.solmeza.multi.entity.ConfigGPS;
import com.solmeza.multi.entity.DeviceBind;
import com.solmeza.multi.entity.EarlyWarn;
import com.solmeza.multi.entity.GpsHotStartParam;
import com.solmeza.multi.entity.IBeaconWriteHead;
import com.solmeza.multi.entity.IBeaconWritePassWord;
import com.solmeza.multi.entity.IBeaconWriteUUID;
import com.solmeza.multi.entity.Menstrual;
import com.solmeza.multi.entity.MenstrualRemind;
import com.solmeza.multi.entity.Shortcut;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SportModeSelectBool;
import com.solmeza.multi.entity.SportModeSort;
import com.solmeza.multi.entity.SwitchDataAppBleEndReply;
import com.solmeza.multi.entity.SwitchDataAppBlePauseReply;
import com.solmeza.multi.entity.SwitchDataAppBleRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppEnd;
import com.solmeza.multi.entity.SwitchDataAppIng;
import com.solmeza.multi.entity.SwitchDataAppPause;
import com.solmeza.multi.entity.SwitchDataAppRestore;
import com.solmeza.multi.entity.SwitchDataAppStart;
import com.solmeza.multi.entity.SwitchDataBleEndReply;
import com.solmeza.multi.entity.SwitchDataBleIngReply;
import com.solmeza.multi.entity.SwitchDataBlePauseReply;
import com.solmeza.multi.entity.SwitchDataBleRestoreReply;
import com.solmeza.multi.entity.SwitchDataBleStartReply;
import com.solmeza.multi.entity.WatchDial;
import com.solmeza.multi.entity.WeatherSetData;
import com.solmeza.multi.entity.WeatherSwitch;
import com.solmeza.multi.event.stat.EventStat;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.IExFunctionCallBack;
import com.solmeza.multi.inter.IGetLiveDataCallback;
import com.solmeza.multi.inter.IHealthBloodPressed;
import com.solmeza.multi.inter.IShortCutCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.inter.ISyncHealthDataInter;
import com.solmeza.multi.inter.IWatchDialCallBack;
import com.solmeza.multi.inter.LogOutListener;
import com.solmeza.multi.jsonprotocol.BPCalibration;
import com.solmeza.multi.jsonprotocol.BPMeasure;
import com.solmeza.multi.jsonprotocol.HeartRateIntervalCmd;
import com.solmeza.multi.jsonprotocol.HeartRateMode;
import com.solmeza.multi.jsonprotocol.ScreenBrightness;
import com.solmeza.multi.jsonprotocol.SleepPeriod;
import com.solmeza.multi.jsonprotocol.UpHandGestrue;
import com.solmeza.multi.mode.HealthModel;
import com.solmeza.multi.nativedatabase.ActivityData;
import com.solmeza.multi.nativedatabase.AlarmNotify;
import com.solmeza.multi.nativedatabase.AntilostInfos;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DBHelper;
import com.solmeza.multi.nativedatabase.DaoMaster;
import com.solmeza.multi.nativedatabase.DaoSession;
import com.solmeza.multi.nativedatabase.DisplayMode;
import com.solmeza.multi.nativedatabase.DoNotDisturb;
import com.solmeza.multi.nativedatabase.FindPhoneOnOff;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.Goal;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HandParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItem;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemAvg;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateItem;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportItem;
import com.solmeza.multi.nativedatabase.HeartRateInterval;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.LongSit;
import com.solmeza.multi.nativedatabase.MotorParam;
import com.solmeza.multi.nativedatabase.MusicOnoff;
import com.solmeza.multi.nativedatabase.NoticeOnOff;
import com.solmeza.multi.nativedatabase.OneKeySos;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.RealTimeSensorDataStatus;
import com.solmeza.multi.nativedatabase.SystemClock;
import com.solmeza.multi.nativedatabase.Units;
import com.solmeza.multi.nativedatabase.UserDeivce;
import com.solmeza.multi.nativedatabase.Userinfos;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepItem;
import com.solmeza.multi.presenter.GpsPresenter;
import com.solmeza.multi.presenter.HealthBloodPressedPresenter;
import com.solmeza.multi.presenter.HealthDataPresenter;
import com.solmeza.multi.presenter.HeartRateModePresenter;
import com.solmeza.multi.presenter.NoticePresenter;
import com.solmeza.multi.presenter.SleepPeriodPresenter;
import com.solmeza.multi.presenter.SynchPresenter;
import com.solmeza.multi.presenter.UnitPresenter;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.AGpsFileTranslateManager;
import com.solmeza.multi.util.BleScanTool;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.DebugLog;
import com.solmeza.multi.util.DeviceMessageNoticeUtil;
import com.solmeza.multi.util.GsonUtil;
import com.solmeza.multi.util.LogUtil;
import com.solmeza.multi.util.MessageType;
import com.solmeza.multi.util.SPUtils;
import com.solmeza.multi.util.TimeUtils;
import com.solmeza.multi.util.XZip;
import com.solmeza.multi.util.log.LogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton entry point: callers reach every feature through getInstance, and the static DFU,
 * firmware and log helpers at the end can be called without an instance.
 */
public class ProtocolUtils {

    public static final String TAG = "PROTOCOL ===> ";
    public static boolean DEBUG = false;

    /**
     * Charset used by setCallEvt and setSmsEvt to turn caller names, numbers, titles and message
     * bodies into bytes before they go to ProtocolSetCmd.
     */
    private static String CHAR_ENCODE = "UTF-8";
    /**
     * Service filter handed to the scanner in scanDevices, so only peripherals that advertise this
     * service are reported to scan listeners.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("00000af0-0000-1000-8000-00805f9b34fb");

    static {
        // Loads the JNI library once, when the class is first initialised and before any instance
        // exists; if the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError and no method here can run.
        System.loadLibrary("SolmeZaMulti");
    }

    /**
     * Status codes returned when a command is not sent: each negative value names a reason
     * (Bluetooth off, device not connected, no BLE support, general error), and SUCCESS (0) means
     * the check passed.
     */
    public static int BLUETOOTH_NOT_OPEN = -1;
    public static int DEVICE_NOT_CONNECT = -2;
    public static int DEVICE_NO_BLUEETOOTH = -3;
    public static int ERROR = -4;
    public static int SUCCESS = 0;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ProtocolUtils instance;

    /**
     * Scanner shared with BleScanTool.getInstance(); used for scanning, for the support and on
     * checks, and for the scan listener list.
     */
    public BleScanTool sTool; // 扫描源

    /**
     * Runs the health-data sync flows started by firstStartSyncHealthData and StartSyncHealthData.
     */
    private SynchPresenter synchPresenter = new SynchPresenter();

    public boolean isSetTimeBeforeSyn = false;

    /**
     * synchronized on the class, so two threads calling at the same moment cannot both see null
     * and build two instances with separate state.
     */
    public static synchronized ProtocolUtils getInstance() {
        if (instance == null)
            instance = new ProtocolUtils();
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the object; the scanner reference is
     * captured once here and reused by every scan method.
     */
    private ProtocolUtils() {
        sTool = BleScanTool.getInstance();
    }


    /**
     * Set by init and read by getSwitchStatus, deleteTodayData, is24HourFormat and is24; it stays
     * null until init has run, so those methods need init first.
     */
    private Context context;

    /**
     * 初始化sdk
     *
     * @param context 设置上下文
     */
    public void init(Context context) {
        // Convenience overload that passes true for isTraceableLog.
        init(context, true);
    }

    /**
     * 初始化sdk
     *
     * @param context 设置上下文
     */
    public void init(Context context, boolean isTraceableLog) {
        // The Context is saved before the subsystems are initialised, because the scanner, the BLE
        // manager and the preference store each get it in turn on the next lines.
        this.context = context;
        BleScanTool.getInstance().init(context);
        BleManager.getInstance().init(context);
        BleSharedPreferences.getInstance().init(context);
        // Summer-time handling in preferences is forced off on every init, whatever was stored
        // before.
        BleSharedPreferences.getInstance().setSummerTime(false);

        // Native logging and native callbacks are switched on before the bind mode below is handed
        // to the engine.
        Protocol.getInstance().EnableLog(true, false, "".getBytes());
        Protocol.getInstance().callBackEnable();

        // Restores the native bind mode from the stored flag: 1 when a band is bound and 0
        // otherwise, the same values setBindMode documents.
        if (BleSharedPreferences.getInstance().getIsBind()) {
            setBindMode(1);
        } else {
            setBindMode(0);
        }
        LogTool.init();
        // Presenters are created here, so deleteTodayData, the unit methods and the sleep-period
        // methods need init to have run before they are called.
        initPresenter();
        PhoneStatusListener.listen(context);
        // Starts a reconnect to the bound band right away when a band is bound and Bluetooth is
        // on; otherwise nothing happens here.
        isReconnect();

        SPUtils.context = context;
        // bpPresenter is only assigned here, and every blood-pressure method below calls through
        // it, so those methods need init first.
        bpPresenter = new HealthBloodPressedPresenter();

        EventStat.onInit();
        DeviceInfoStatPresenter.getPresenter().init();
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Presenter fields are filled by initPresenter during init and stay null until then; only
     * getNotice creates its presenter on demand.
     */
    private NoticePresenter noticePresenter;
    private UnitPresenter unitPresenter;
    HeartRateModePresenter heartPresenter;
    SleepPeriodPresenter sleepPeriodPresenter;

    /**
     * Builds a fresh presenter of each kind; calling init again replaces them with new objects.
     */
    private void initPresenter() {
        noticePresenter = new NoticePresenter();
        unitPresenter = new UnitPresenter();
        heartPresenter = new HeartRateModePresenter();
        sleepPeriodPresenter = new SleepPeriodPresenter();
    }

    /**
     * 调用数据库sdk
     *
     * @return
     */
    public DaoMaster getDaoMaster() {
        // Passes through to the shared DBHelper, so callers use the same database as the rest of
        // this class.
        return DBHelper.getInstance().getDaoMaster();
    }

    /**
     * 调用数据库sdk
     *
     * @return
     */
    public DaoSession getDaoSession() {
        return DBHelper.getInstance().getDaoSession();
    }


    /**
     * Log file name chosen by the app; getLogSaveName supplies a fallback when it is unset.
     */
    private String mLogSaveName;

    /**
     * 设置保存的日志名
     *
     * @param save_log_name
     */
    public void setLogSaveName(String save_log_name) {
        mLogSaveName = save_log_name;
    }

    /**
     * 获取保存的日志名称
     *
     * @return
     */
    public String getLogSaveName() {
        // Falls back to "SolmeZa" when no name was set or an empty name was set.
        return TextUtils.isEmpty(mLogSaveName) ? "SolmeZa" : mLogSaveName;
    }

    /**
     * 屏幕亮度设置
     *
     * @param value 0~100
     * @return
     */
    public int setScreenBrightness(int value) {
        // Uses operation 1, the value the two-argument overload documents as a set operation.
        return setScreenBrightness(1, value);
    }

    /**
     * 屏幕亮度设置
     *
     * @param operation 1 设置
     * @param value     0~100
     * @return
     */
    public int setScreenBrightness(int operation, int value) {
        // Value is clamped into 0..100 before it is stored and sent: for example 130 becomes 100
        // and -5 becomes 0, so the device and the stored copy never see an out-of-range number.
        if (isConnectSuccess()) {
            if (value <= 0) {
                value = 0;
            } else if (value >= 100) {
                value = 100;
            }
            ScreenBrightness screenBrightness = new ScreenBrightness(value);
            screenBrightness.opera = operation;
            // Stored before the write, so the saved brightness changes even when the native write
            // then reports a failure.
            BleSharedPreferences.getInstance().setScreenBrightness(value);
            return writeJsonData(screenBrightness, ProtocolEvt.JSON_SET_SCREEN_BRIGHTNESS);
        }
        return isAvailable();
    }

    public int getScreenBrightness() {
        // Returns the value saved by the last connected set call; it does not ask the device.
        return BleSharedPreferences.getInstance().getScreenBrightness();
    }

    /**
     * 解绑并清除绑定信息
     *
     * @return
     */
    public int clearBondInfo() {
        if (isConnectSuccess()) {
            // Sends a bare set event with no JSON payload and returns the native code as it comes
            // back.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.CLEAN_BOND_INFO);
        }
        return isAvailable();
    }

    /**
     * 设置快捷环等功能
     *
     * @param shortcut
     * @return
     */
    public int setShortCut(Shortcut shortcut) {
        if (isConnectSuccess()) {
            // Saved as JSON before sending, so getShortCut can return the last choice while the
            // band is offline.
            BleSharedPreferences.getInstance().setShortcut(GsonUtil.toJson(shortcut));
            return writeJsonData(shortcut, ProtocolEvt.SET_CMD_SHORTCUT);
        }
        return isAvailable();
    }

    /**
     * 获取快捷环等功能
     *
     * @return
     */
    public Shortcut getShortCut() {
        String string = BleSharedPreferences.getInstance().getShortcut();
        // With nothing stored a fresh Shortcut is returned instead of null, so callers can read
        // its fields directly.
        if (TextUtils.isEmpty(string)) {
            return new Shortcut();
        }
        return GsonUtil.analysisJsonToObject(string, Shortcut.class);
    }

    /**
     * 设置表盘
     *
     * @param wd
     * @return
     */
    public int setWatchDial(int wd) {
        if (isConnectSuccess()) {
            // Wraps the dial number in a WatchDial and follows the same save-then-send path as the
            // object overload below.
            WatchDial watchDial = new WatchDial(wd);
            BleSharedPreferences.getInstance().setWatchDial(GsonUtil.toJson(watchDial));
            return writeJsonData(watchDial, ProtocolEvt.SET_CMD_WATCH_DIAL);
        }
        return isAvailable();
    }

    /**
     * 设置表盘
     *
     * @param watchDial
     * @return
     */
    public int setWatchDial(WatchDial watchDial) {
        if (isConnectSuccess()) {
            BleSharedPreferences.getInstance().setWatchDial(GsonUtil.toJson(watchDial));
            return writeJsonData(watchDial, ProtocolEvt.SET_CMD_WATCH_DIAL);
        }
        return isAvailable();
    }

    /**
     * 获取表盘信息
     *
     * @return
     */
    public WatchDial getWatchDial() {
        String string = BleSharedPreferences.getInstance().getWatchDial();
        // Parses the stored JSON when present; otherwise a new WatchDial is returned, never null.
        if (!TextUtils.isEmpty(string)) {
            return GsonUtil.analysisJsonToObject(string, WatchDial.class);
        }
        return new WatchDial();
    }

    /**
     * 设置运动模式
     *
     * @param bool
     * @return
     */
    public int setSportMode(SportModeSelectBool bool) {
        if (isConnectSuccess()) {
            // The whole selection is saved as JSON before it is sent.
            BleSharedPreferences.getInstance().setSportMode(GsonUtil.toJson(bool));
            return writeJsonData(bool, ProtocolEvt.JSON_SET_SPORT_MODE_SELECT);
        }
        return isAvailable();
    }

    /**
     * 获取运动模式信息
     *
     * @return
     */
    public SportModeSelectBool getSportModeSelectBool() {
        String sportMode = BleSharedPreferences.getInstance().getSportMode();
        // With nothing stored the result is a new object filled by setDefault, so a fresh install
        // still gets a full selection.
        if (TextUtils.isEmpty(sportMode)) {
            return new SportModeSelectBool().setDefault();
        }
        return GsonUtil.analysisJsonToObject(sportMode, SportModeSelectBool.class);
    }

    /**
     * 设置天气数据
     *
     * @param data
     * @return
     */
    public int setWeather(WeatherSetData data) {
        if (isConnectSuccess()) {
            // Weather data is only forwarded to the band; unlike the weather switch it is not
            // stored.
            return writeJsonData(data, ProtocolEvt.JSON_SET_WEATHER_DATA);
        }
        return isAvailable();
    }

    /**
     * 设置天气开关
     *
     * @param state
     * @return
     */
    public int setWeatherOnOff(boolean state) {
        if (isConnectSuccess()) {
            WeatherSwitch weatherSwitch = new WeatherSwitch();
            weatherSwitch.on_off = state;
            // The switch state is saved before the write, so getWeatherOnOff reflects it even if
            // the send fails.
            BleSharedPreferences.getInstance().setWeatherSwitch(state);

            return writeJsonData(weatherSwitch, ProtocolEvt.JSON_SET_WEATHER_SWITCH);
        }
        return isAvailable();
    }

    /**
     * 获取天气开关
     *
     * @return
     */
    public boolean getWeatherOnOff() {
        return BleSharedPreferences.getInstance().getWeatherSwitch();
    }

    /**
     * 设置勿扰模式
     *
     * @param doNotDisturb
     * @return
     */
    public int setDisturbMode(DoNotDisturb doNotDisturb) {
        if (isConnectSuccess()) {
            // Tags the object with the current bind id before saving, so getDoNotDisturb finds it
            // again for the same band.
            doNotDisturb.setDId(getBindId());
            DBHelper.getInstance().addDoNotDisturb(doNotDisturb);

            // After serialising, the JSON text is rewritten so that true becomes 170 and false
            // becomes 85; the replace works on the whole text, not on single fields, and the
            // result is sent through the string overload of writeJsonData.
            String json = GsonUtil.toJson(doNotDisturb).replace("true", "170").replace("false", "85");
            showMessage("设置勿扰模式" + json);
            return writeJsonData(json, ProtocolEvt.SET_CMD_DO_NOT_DISTURB);
        }
        return isAvailable();
    }

    /**
     * 获取勿扰模式
     *
     * @return
     */
    public DoNotDisturb getDoNotDisturb() {
        // Reads this band's stored setting by bind id.
        DoNotDisturb doNotDisturb = DBHelper.getInstance().getDoNotDisturb(getBindId());
        if (doNotDisturb != null) {
            return doNotDisturb;
        }
        // Without a stored row a default object built from fixed values is returned rather than
        // null.
        return new DoNotDisturb(getBindId(), false, 23, 0, 7, 0);
    }

    /**
     * 设置一键求救开关
     *
     * @param state
     * @return
     */
    public int setSos(boolean state) {
        if (isConnectSuccess()) {
            // Builds the SOS command from the flag alone and saves the same flag to preferences
            // before sending.
            OneKeySos oneKeySos = new OneKeySos();
            oneKeySos.setOnOff(state);
            BleSharedPreferences.getInstance().setSos(state);
            return writeJsonData(oneKeySos, ProtocolEvt.SET_CMD_ONEKEY_SOS);
        }
        return isAvailable();
    }

    /**
     * 获取一键求救开关
     *
     * @return
     */
    public boolean getSos() {
        return BleSharedPreferences.getInstance().getSos();
    }

    /**
     * 设置左右手佩戴模式
     *
     * @param hand
     * @return
     */
    public int setHandMode(int hand) {
        if (isConnectSuccess()) {
            // The hand choice is saved as a database row keyed by bind id, so each bound band
            // keeps its own setting.
            HandParam handParam = new HandParam(getBindId(), hand);
            DBHelper.getInstance().addHandMode(handParam);
            return writeJsonData(handParam, ProtocolEvt.SET_CMD_HAND);
        }
        return isAvailable();
    }

    /**
     * 获取左右手佩戴模式
     *
     * @return
     */
    public int getHandMode() {
        HandParam handParam = DBHelper.getInstance().getHandMode(getBindId());
        if (handParam != null) {
            return handParam.getHand();
        }
        // Without a stored row the left-hand constant is returned.
        return Constants.HAND_MODE_LEFT;
    }

    /**
     * 设置抬腕开关和屏幕时长
     *
     * @param state
     * @param showSecond
     * @return
     */
    public int setUPHandGestrue(boolean state, int showSecond) {
        // Starts from the stored gesture so that fields other than on/off and show time are kept,
        // then goes through the full setter, which also needs a connection.
        UpHandGestrue upHandGestrue = getUpHandGestrue();
        upHandGestrue.setOnOff(state);
        upHandGestrue.setShowSecond(showSecond);
        return setUpHandGestrue(upHandGestrue);
    }

    /**
     * 设置抬手手势
     *
     * @param upHandGestrue
     * @return
     */
    public int setUpHandGestrue(UpHandGestrue upHandGestrue) {
        // A null gesture stores nothing and returns the isAvailable status code.
        if (upHandGestrue != null) {
            return setUpHandGestrue(upHandGestrue, true);
        }
        return isAvailable();
    }

    /**
     * 设置抬手手势
     *
     * @param upHandGestrue
     * @param isSyncToDevice 是否同步给设备
     * @return
     */
    public int setUpHandGestrue(UpHandGestrue upHandGestrue, boolean isSyncToDevice) {
        // Nothing is stored when the band is not connected or the gesture is null; both cases
        // return the isAvailable status code.
        if (isConnectSuccess() && upHandGestrue != null) {
            // The gesture is saved before the optional send, so with isSyncToDevice false it is
            // stored locally and only the isAvailable status code comes back.
            addUpHandGestrue(GsonUtil.toJson(upHandGestrue));
            if (isSyncToDevice) {
                return writeJsonData(upHandGestrue, ProtocolEvt.SET_UP_HAND_GESTURE);
            }
            return isAvailable();
        }
        return isAvailable();
    }

    /**
     * 保存抬手手势到本地
     *
     * @param json
     */
    public void addUpHandGestrue(String json) {
        // An empty string is ignored here, so clearing the stored gesture goes through
        // removeUpHandGestrue instead.
        if (!TextUtils.isEmpty(json)) {
            BleSharedPreferences.getInstance().setUpHandGestrue(json);
        }
    }

    /**
     * 清除抬手手势数据
     */
    public void removeUpHandGestrue() {
        // Clears by writing an empty string, which getUpHandGestrue treats as nothing stored.
        BleSharedPreferences.getInstance().setUpHandGestrue("");
    }

    /**
     * 获取抬手手势信息
     *
     * @return
     */
    public UpHandGestrue getUpHandGestrue() {
        String upHandGestrue = BleSharedPreferences.getInstance().getUpHandGestrue();
        // With nothing stored a new UpHandGestrue is returned, so setUPHandGestrue always has an
        // object to change.
        if (TextUtils.isEmpty(upHandGestrue)) {
            return new UpHandGestrue();
        }
        return GsonUtil.analysisJsonToObject(upHandGestrue, UpHandGestrue.class);
    }

    /**
     * 数据库中是否保存了抬手手势
     *
     * @return
     */
    public boolean isUpHandSaved() {
        // Checks the database table for this bind id, while the gesture setters above write to the
        // preference store.
        return DBHelper.getInstance().isUpHandSaved(getBindId());
    }

    /**
     * 设置屏幕方向模式
     *
     * @param mode
     * @return
     */
    public int setDisplayMode(int mode) {
        if (isConnectSuccess()) {
            // The mode is saved per bind id through addScreenMode and then sent as JSON.
            DisplayMode displayMode = new DisplayMode(getBindId(), mode);
            DBHelper.getInstance().addScreenMode(displayMode);
            return writeJsonData(displayMode, ProtocolEvt.SET_CMD_DISPLAY_MODE);
        }
        return isAvailable();
    }

    /**
     * 获取屏幕方向模式
     *
     * @return
     */
    public int getDisplayMode() {
        DisplayMode screenMode = DBHelper.getInstance().getScreenMode(getBindId());
        if (screenMode != null) {
            return screenMode.getMode();
        }

        // Without a stored row the horizontal mode constant is returned.
        return Constants.HORIZONTAL_SCREEN_MODE;
    }

    /**
     * 设置默认配置
     *
     * @return
     */
    public int setDefaultConfig() {
        if (isConnectSuccess()) {
            // Sends a bare set event asking the band to apply its default configuration; nothing
            // is stored locally.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.SET_CMD_DEFAULT_CONFIG);
        }
        return isAvailable();
    }

    /**
     * 设置防丢提醒
     *
     * @param mode
     * @return
     */
    public int setAntilost(int mode) {
        if (isConnectSuccess()) {
            // Only mode comes from the caller; both delay fields are fixed at 2 on every call
            // before the row is saved and sent.
            AntilostInfos antilostInfos = new AntilostInfos();
            antilostInfos.setDId(getBindId());
            antilostInfos.setMode(mode);
            antilostInfos.setAnti_disconnect_delay(2);
            antilostInfos.setAnti_delay(2);
            DBHelper.getInstance().addAntilostInfos(antilostInfos);

            return writeJsonData(antilostInfos, ProtocolEvt.SET_CMD_LOST_FIND);
        }
        return isAvailable();
    }

    /**
     * 获取防丢提醒
     *
     * @return
     */
    public AntilostInfos getAntilostInfos() {
        AntilostInfos antilostInfos = DBHelper.getInstance().getAntilostInfos(this.getBindId());
        if (antilostInfos != null) {
            return antilostInfos;
        }
        // Without a stored row a new object tagged with the bind id is returned rather than null.
        return new AntilostInfos(getBindId());
    }

    /**
     * 获取实时数据
     *
     * @return
     */
    public int getLiveData() {
        if (isConnectSuccess()) {
            // Returns only the send status of the request; the live data itself is not returned by
            // this method.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_GET, ProtocolEvt.GET_LIVE_DATA);
        }
        return isAvailable();
    }

    /**
     * 获取mac地址
     *
     * @return
     */
    public int getMacAddress() {
        if (isConnectSuccess()) {
            // Sends a get request for the MAC address and returns its send status; the address is
            // not returned here.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_GET, ProtocolEvt.GET_MAC_ADDR);
        }
        return isAvailable();
    }

    /**
     * 设备升级
     *
     * @return
     */
    public int upgradeMode() {
        if (isConnectSuccess()) {
            // Sends the OTA start event, the same event enterDfuMode sends, but only after the
            // connection check passes.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.OTA_START);
        }
        return isAvailable();
    }

    /**
     * Sends an empty JSON object and drops the return code; when the band is not connected nothing
     * is sent.
     */
    public void getHidInfo() {

        if (isConnectSuccess()) {
            writeJsonData("{}", ProtocolEvt.GET_HID_INFO);
        }
    }

    /**
     * 获取当前用户绑定的id值
     *
     * @return
     */
    public long getBindId() {
        // Maps the stored bound MAC address to its UserDeivce row id. The result is -1 when no
        // address is stored, when no row matches, or when the row has no id, and callers pass that
        // -1 on as the device key.
        String bindDeviceAddr = BleSharedPreferences.getInstance().getBindDeviceAddr();
        if (!TextUtils.isEmpty(bindDeviceAddr)) {
            UserDeivce userDeivce = DBHelper.getInstance().getIdByMac(bindDeviceAddr);
            if (userDeivce != null) {
                if (userDeivce.getId() != null)
                    return userDeivce.getId();
            }
            return -1;
        }
        return -1;
    }

    /**
     * 是否绑定
     *
     * @return
     */
    public boolean getBindStatus() {
        // Reads the stored bind flag; it does not check the live connection.
        return BleSharedPreferences.getInstance().getIsBind();
    }

    /**
     * 发送日志
     *
     * @param context
     * @param listener
     */
    public void sendLog(final Context context, final SendLogListener listener) {
        // Any earlier archive at the same path is deleted first, so the new archive is not mixed
        // with an old one.
        File file = new File(Environment.getExternalStorageDirectory() + "/logzip");
        if (file.exists()) {
            file.delete();
        }
        try {
            XZip xZip = new XZip();
            // Registers the finish callback before zipping starts; onFinish notifies the listener
            // and then builds a mail intent carrying the archive.
            xZip.OnZip(new XZip.Zip() {

                @Override
                public void onFinish() {
                    listener.onFinish();
                    File file = Environment.getExternalStorageDirectory();
                    File sendFile = new File(file, "logzip");
                    // Recipient, subject and body text are fixed; only the attached archive
                    // changes between calls.
                    String[] email = {"logs@support.example"};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "android_log");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "日志");

                    // A content URI of the app's FileProvider, readable by the mail app it is
                    // granted to; Android 7 and newer refuse a file URI in the intent.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProviderCompat.getUriForFile(context, sendFile));
                    // Read permission for the content URI is granted to whichever app the user
                    // picks in the chooser.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(emailIntent, "Select Application"));
                }
            });
            // Zips the app log folder into the archive path; an exception is only printed, so
            // onFinish and the listener are not reached in that case.
            xZip.ZipFolder(LogUtil.APP_ROOT_PATH, Environment.getExternalStorageDirectory() + "/logzip");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加绑定用户设备信息
     *
     * @param address
     */
    public void addUserDeivce(String address) {
        // Every row uses user id 1. When user 1 has no device yet the address is inserted straight
        // away; otherwise it is added only if no stored row for user 1 has exactly the same MAC
        // string, so binding the same address twice adds no duplicate.
        if (!DBHelper.getInstance().isUserDeivceSaved(1)) {
            UserDeivce userDeivce = new UserDeivce();
            userDeivce.setUserId(1);
            userDeivce.setMacAddress(address);
            DBHelper.getInstance().addUserDeivce(userDeivce);
        } else {
            List<UserDeivce> userDeivces = DBHelper.getInstance().getAllUserDeivce(1);
            boolean isSaved = false;
            // Compares with equals, so the match is exact and addresses that differ only in letter
            // case count as different devices.
            for (int i = 0; i < userDeivces.size(); i++) {
                if (userDeivces.get(i).getMacAddress().equals(address)) {
                    isSaved = true;
                }
            }
            if (!isSaved) {
                UserDeivce userDeivce = new UserDeivce();
                userDeivce.setUserId(1);
                userDeivce.setMacAddress(address);
                DBHelper.getInstance().addUserDeivce(userDeivce);
            }

        }
    }

    /**
     * 设置用户个人信息
     *
     * @param userName
     * @param year
     * @param month
     * @param day
     * @param weight
     * @param height
     * @param gender
     * @return
     */
    public int setUserinfo(String userName, int year, int month, int day, int weight, int height, int gender) {
        if (isConnectSuccess()) {
            // Loads the stored record, or defaults, so fields not passed here, such as the goals,
            // keep their current values.
            Userinfos userinfos = getUserinfos();
            userinfos.setUserName(userName);
            userinfos.setYear(year);
            userinfos.setMonth(month);
            userinfos.setDay(day);
            userinfos.setWeight(weight);
            userinfos.setHeight(height);
            userinfos.setGender(gender);
            // Saved with the weight exactly as given, before the scaling below.
            upDataUserInfo(userinfos);

            // Only the copy sent to the band is scaled: weight 60 is saved as 60 and sent as 6000,
            // 100 times the value passed in.
            userinfos.setWeight(weight * 100);
            return writeJsonData(userinfos, ProtocolEvt.SET_CMD_USER_INFO);
        }
        return isAvailable();
    }

    /**
     * 设置用户个人信息和目标
     *
     * @param userName
     * @param year
     * @param month
     * @param day
     * @param weight
     * @param height
     * @param gender
     * @param sportData
     * @param sleepData
     * @return
     */
    public int setUserInfoAndGoal(String userName, int year, int month, int day, int weight, int height, int gender, int sportData, int sleepData) {
        if (isConnectSuccess()) {
            // Raises the combined user-info-and-goal flag in preferences first; the rest mirrors
            // setUserinfo with the step and sleep goals added.
            BleSharedPreferences.getInstance().setUserInfoAndGoal(true);
            Userinfos userinfos = getUserinfos();
            userinfos.setUserName(userName);
            userinfos.setYear(year);
            userinfos.setMonth(month);
            userinfos.setDay(day);
            userinfos.setWeight(weight);
            userinfos.setHeight(height);
            userinfos.setGender(gender);
            userinfos.setSportData(sportData);
            userinfos.setSleepData(sleepData);

            upDataUserInfo(userinfos);
            // Same scaling as setUserinfo: the band receives the weight multiplied by 100 after
            // the unscaled value has been saved.
            userinfos.setWeight(weight * 100);

            return writeJsonData(userinfos, ProtocolEvt.SET_CMD_USER_INFO);
        }
        return isAvailable();
    }

    /**
     * 设置用户个人信息
     *
     * @param userinfos
     */
    public void setUserinfo(Userinfos userinfos) {
        // A null object is ignored, and the status code of the seven-argument call is dropped.
        if (userinfos != null) {
            setUserinfo(userinfos.getUserName(), userinfos.getYear(), userinfos.getMonth(),
                    userinfos.getDay(), userinfos.getWeight(), userinfos.getHeight(), userinfos.getGender());
        }
    }

    /**
     * 设置用户个人信息和目标
     *
     * @param userinfos
     */
    public void setUserInfoAndGoal(Userinfos userinfos) {
        // A null object is ignored; the goal fields are passed on too, so they reach both the
        // database and the band.
        if (userinfos != null) {
            setUserInfoAndGoal(userinfos.getUserName(), userinfos.getYear(), userinfos.getMonth(),
                    userinfos.getDay(), userinfos.getWeight(), userinfos.getHeight(), userinfos.getGender(),
                    userinfos.getSportData(), userinfos.getSleepData());
        }
    }

    /**
     * 获取用户个人信息
     *
     * @return
     */
    public Userinfos getUserinfos() {
        // User id 1 is the only user id this class reads, saves or deletes.
        Userinfos userInfo = DBHelper.getInstance().getUserInfo(1);
        if (userInfo != null) {
            return userInfo;
        }

        // Defaults are returned but not saved; they become stored once a setter calls
        // upDataUserInfo.
        return createDefaultUserInfos();
    }

    /**
     * 更新用户个人信息
     *
     * @param userinfos
     */
    public void upDataUserInfo(Userinfos userinfos) {
        DBHelper.getInstance().upDataUserInfo(userinfos);
    }

    /**
     * 创建默认用户信息
     *
     * @return
     */
    private Userinfos createDefaultUserInfos() {
        // Fixed defaults: user id 1, empty name, step goal 10000, sleep goal 480, gender 0, weight
        // 60, height 175, born on 1 January 25 years before the current calendar year.
        Userinfos userinfos = new Userinfos();
        userinfos.setUserId(1);
        userinfos.setUserName("");
        userinfos.setSportData(10000);
        userinfos.setSleepData(480);
        userinfos.setGender(0);
        userinfos.setWeight(60);
        userinfos.setHeight(175);
        userinfos.setYear(Calendar.getInstance().get(Calendar.YEAR) - 25);
        userinfos.setMonth(1);
        userinfos.setDay(1);
        return userinfos;
    }

    /**
     * 清除用户个人信息
     */
    private void deleteUserInfo() {
        // Deletes the user-1 record only when one exists, so calling it twice is harmless.
        Userinfos userInfo = DBHelper.getInstance().getUserInfo(1);
        if (userInfo != null) {
            DBHelper.getInstance().deleteUserInfo(1);
        }
    }


    /////////////////////////////////////同步项目及所需参数//////////////////////////////////////////////////

    /**
     * 与健康数据同步的回调接口
     *
     * @param syncHealthDataInter
     */
    public void setISyncHealthDataInter(ISyncHealthDataInter syncHealthDataInter) {
        // The health-sync callback is held by the shared HealthDataPresenter, not by this class.
        HealthDataPresenter.getInstance().setISyncHealthDataInter(syncHealthDataInter);
    }

    /**
     * 获取分段同步的状态
     */
    public boolean getSyncActivityDataStatus() {
        return Protocol.getInstance().getSyncActivityDataStatus();
    }

    /**
     * 手环同步配置信息
     *
     * @return
     */
    public int StartSyncConfigInfo() {
        // Returns the native code unchanged; any code that ProtocolError does not map to SUCCESS
        // is reported to EventStat as a failed config sync and logged.
        showMessage("[StartSyncConfigInfo] start");
        if (isConnectSuccess()) {
            int code = Protocol.getInstance().StartSyncConfigInfo();
            if (ProtocolError.SUCCESS != ProtocolError.valueOf(code)) {
                EventStat.onSyncFailed("sync_config", "error:" + code);
                showMessage("[StartSyncConfigInfo] error= " + code);
            }
            return code;
        }
        showMessage("[StartSyncConfigInfo] failed, connect status is failed");
        return isAvailable();
    }

    /**
     * 刚绑定时调用
     */
    public void firstStartSyncHealthData() {
        // Sync entry point for right after binding; the steps run inside SynchPresenter.
        synchPresenter.firstStartSyncHealthData();
    }

    /**
     * 已绑定情况下，同步数据时调用
     */
    public void StartSyncHealthData() {
        // Sync entry point when the band is already bound; SynchPresenter runs the steps.
        synchPresenter.startSyncHealthData();
    }

    /**
     * Returns null rather than an empty list when no rows exist and, unlike getActivityDataByDay,
     * keeps entries whose year, month or day is 0.
     */
    public List<SportData> getSportDataByDate(int year, int month, int day) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByDay(getBindId(), year, month, day);
        if (activityDatas != null && activityDatas.size() > 0) {
            List<SportData> sportDatas = new ArrayList<SportData>();
            for (int i = 0; i < activityDatas.size(); i++) {
                SportData sportData = GsonUtil.analysisJsonToObject(activityDatas.get(i).getActivityData(), SportData.class);
                sportDatas.add(sportData);
            }
            return sportDatas;
        }
        return null;
    }

    /**
     * Rewrites the stored JSON of the record at that exact timestamp with the new flag; if no
     * record exists nothing happens.
     */
    public void upDateSportDataIsUpLoad(long time, boolean isUpLoad) {
        ActivityData activityData = DBHelper.getInstance().getActivityDataByDate(getBindId(), time);
        if (activityData != null) {
            SportData sportData = GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
            sportData.setUpLoad(isUpLoad);
            activityData.setActivityData(GsonUtil.toJson(sportData));
            updateActivityData(activityData);
        }

    }

    /**
     * Returns false when no record exists at that timestamp.
     */
    public boolean isSportDataUpLoad(long time) {
        ActivityData activityData = DBHelper.getInstance().getActivityDataByDate(getBindId(), time);
        if (activityData != null) {
            SportData sportData = GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
            return sportData.isUpLoad();
        }
        return false;
    }

    /**
     * 是否支持时间轴
     *
     * @return
     */
    public boolean isSupportTimeLine() {
        // Reads the cached function table; when nothing is cached the answer is false.
        FunctionInfos functionInfos = getFunctionInfosByDb();
        if (functionInfos != null) {
            return functionInfos.isTimeLine();
        }
        return false;
    }

    /**
     * 手环同步活动数据
     */
    public void startSyncActivityData() {
        // Returns nothing: a failed native start is reported to EventStat and logged, and a
        // missing link is only logged.
        if (isConnectSuccess()) {
            showMessage("同步活动数据", MessageType.TYPE_SYNC_HEALTH);
            int code = Protocol.getInstance().startSyncActivityData();
            if (ProtocolError.SUCCESS != ProtocolError.valueOf(code)) {
                EventStat.onSyncFailed("sync_activity", "error:" + code);
                showMessage("[startSyncActivityData] failed, error=" + code, MessageType.TYPE_SYNC_HEALTH);
            }
        } else {
            showMessage("[startSyncActivityData] failed, connect status is invalid.", MessageType.TYPE_SYNC_HEALTH);
        }
    }

    public void stopSyncActivityData() {
        // Stops the native activity sync only while connected; otherwise the call does nothing.
        if (isConnectSuccess()) {
            Protocol.getInstance().stopSyncActivityData();
        }
    }

    public int oneKeyStartSyncActivityData() {
        if (isConnectSuccess()) {
            // Raises the one-key sync flag before sending the activity count request that follows.
            BleSharedPreferences.getInstance().setOneKeyStartSyncActivityData(true);
            return setGetActivityCount();
        }
        return isAvailable();
    }

    public int setGetActivityCount() {
        if (isConnectSuccess()) {
            // Sends an empty JSON object with the activity-count event.
            return writeJsonData(ProtocolEvt.JSON_GET_ACTIVITY_COUNT);
        }
        return isAvailable();
    }

    /**
     * Start timestamp of the workout begun by appSwitchDataStart; bleSwitchDataIng and
     * appSwitchDataEnd use it as the key to find that record, and end handling resets it to 0.
     */
    private long mActivityDataTime;

    public void setActivityDataTime(long time) {
        this.mActivityDataTime = time;
    }

    public long getActivityDataTime() {
        return mActivityDataTime;
    }

    public static int activityCount = 0;

    /**
     * Null is ignored; otherwise the row goes straight to the database.
     */
    private void addActivityData(ActivityData data) {
        if (data == null) {
            return;
        }
        DBHelper.getInstance().addActivityData(data);
    }

    /**
     * Wraps the workout as JSON inside an ActivityData row keyed by the current bind id and the
     * workout's own date timestamp.
     */
    public void addActivityData(SportData data) {
        if (data == null) {
            return;
        }
        ActivityData activityData = new ActivityData();
        activityData.setDId(getBindId());
        activityData.setDate(data.getDate());
        activityData.setActivityData(GsonUtil.toJson(data));
        addActivityData(activityData);
    }

    public void deleteActivityData(long date) {
        DBHelper.getInstance().deleteActivityDataByDate(getBindId(), date);
    }

    /**
     * Deletes every record between the day's start and end timestamps computed by TimeUtils, so
     * all workouts of that date go.
     */
    public void deleteActivityDataByDay(int year, int month, int day) {
        long dateToStampStart = TimeUtils.getDateToStampStart(year, month, day);
        long dateToStampEnd = TimeUtils.getDateToStampEnd(year, month, day);
        DBHelper.getInstance().deleteActivityDataByDate(getBindId(), dateToStampStart, dateToStampEnd);
    }

    /**
     * Update is delete-then-insert by date, so any record sharing that timestamp is replaced by
     * this one.
     */
    private void updateActivityData(ActivityData data) {
        if (data == null) {
            return;
        }
        deleteActivityData(data.getDate());
        addActivityData(data);
    }

    /**
     * With isUpdateActivity false this only deletes the record at the date.
     */
    private void updateActivityData(ActivityData data, boolean isUpdateActivity) {
        if (data == null) {
            return;
        }
        deleteActivityData(data.getDate());
        if (isUpdateActivity) {
            addActivityData(data);
        }
    }

    /**
     * Same delete-then-insert by date, taking a SportData that is wrapped again by
     * addActivityData.
     */
    public void updateActivityData(SportData data) {
        if (data == null) {
            return;
        }
        deleteActivityData(data.getDate());
        addActivityData(data);
    }

    public ActivityData getActivityData(long date) {
        return DBHelper.getInstance().getActivityDataByDate(getBindId(), date);
    }

    /**
     * Returns null when no record exists at that timestamp.
     */
    public SportData getSportDataData(long date) {
        ActivityData activityData = getActivityData(date);
        if (activityData != null) {
            return GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
        }
        return null;
    }

    /**
     * Parses each stored JSON row and drops records whose year, month or day is 0. Returns null
     * for null or empty input, but an empty list when every row is dropped.
     */
    private List<SportData> getSportDataList(List<ActivityData> activityDatas) {
        if (activityDatas != null && activityDatas.size() > 0) {
            List<SportData> sportDatas = new ArrayList<SportData>();
            for (ActivityData activityData : activityDatas) {
                SportData sportData = GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
                if (sportData.getYear() != 0 && sportData.getMonth() != 0 && sportData.getDay() != 0) {
                    sportDatas.add(sportData);
                }
            }
            return sportDatas;
        }
        return null;
    }

    public List<SportData> getAllActivityData() {
        List<ActivityData> activityDatas = DBHelper.getInstance().getAllActivityData(getBindId());
        return getSportDataList(activityDatas);
    }

    public List<SportData> getActivityDataByYear(int year) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByYear(getBindId(), year);
        return getSportDataList(activityDatas);
    }

    public List<SportData> getActivityDataByMonth(int year, int month) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByMonth(getBindId(), year, month);
        return getSportDataList(activityDatas);
    }

    /**
     * Passes month 0 to the two-argument overload, and DBHelper decides what 0 means.
     */
    public List<SportData> getActivityDataByWeek(int year) {
        return getActivityDataByWeek(year, 0);
    }

    public List<SportData> getActivityDataByWeek(int year, int month) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByWeek(getBindId(), year, month);
        return getSportDataList(activityDatas);
    }

    public List<SportData> getActivityDataByDay(int year, int month, int day) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByDay(getBindId(), year, month, day);
        return getSportDataList(activityDatas);
    }

    public List<SportData> getActivityDataByDate(long startDate, long endDate) {
        List<ActivityData> activityDatas = DBHelper.getInstance().getActivityDataByDate(getBindId(), startDate, endDate);
        return getSportDataList(activityDatas);
    }

    /**
     * 根据日期获取SportData
     *
     * @param date
     * @return
     */
    public SportData getActivityDataByDate(long date) {
        ActivityData activityData = DBHelper.getInstance().getActivityDataByDate(getBindId(), date);
        if (activityData != null && !TextUtils.isEmpty(activityData.getActivityData())) {
            return GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
        } else {
            return null;
        }
    }

    ////////////////////////同步GPS相关//////////////////////////////

    /**
     * 判断是否支持GPS
     *
     * @return
     */
    public boolean isSupportGpsFunction() {
        // Reads and parses the cached function table twice, once for the null check and once for
        // the flag.
        return getFunctionInfosByDb() != null && getFunctionInfosByDb().isEx_gps();
    }

    /**
     * 同步GPS数据
     *
     * @return
     */
    public int startSyncGpsData() {
        if (isConnectSuccess()) {
            // Unlike most sync calls this returns the native start code directly to the caller.
            showMessage("开始同步GPS数据");
            return Protocol.getInstance().startSyncGpsData();
        }
        showMessage("开始同步GPS数据失败");
        return isAvailable();
    }

    /**
     * 设置GPS默认参数
     *
     * @return
     */
    public int setGpsDefaultParas() {
        // Uses the stored GPS configuration when present, otherwise a built-in one with startMode
        // 2, operationMode 1, cycleMS 1000 and gnsValue 1. The built-in configuration is not
        // saved, and no connection check is made before writing.
        ConfigGPS configGPS = BleSharedPreferences.getInstance().getGpsConfigPara();
        if (configGPS == null) {
            configGPS = new ConfigGPS();
            configGPS.startMode = 2;
            configGPS.operationMode = 1;
            configGPS.cycleMS = 1000;
            configGPS.gnsValue = 1;
        }
        return Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(GsonUtil.toJson(configGPS)), ProtocolEvt.JSON_SET_CONFIG_GPS.toIndex());
    }

    /**
     * 设置GPS参数
     *
     * @param configGPS
     * @return
     */
    public int setGpsParas(ConfigGPS configGPS) {
        if (configGPS != null) {
            //本地保存配置参数
            BleSharedPreferences.getInstance().setGpsConfigPara(configGPS);
            return Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(GsonUtil.toJson(configGPS)), ProtocolEvt.JSON_SET_CONFIG_GPS.toIndex());
        }
        return -1;
    }

    /**
     * 获取GPS信息
     *
     * @return
     */
    public int getGpsInfo() {
        // Sends the get request straight to the native layer without a connection check and
        // returns its code.
        return Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_GPS_INFO.toIndex(), 0, 0);
    }

    /**
     * 获取GPS状态
     *
     * @return
     */
    public int getGpsStatus() {
        return Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_GPS_STATUS.toIndex(), 0, 0);
    }

    /**
     * 获取热启动参数
     */
    public void getGpsHotPara() {
        // Sends the request without a connection check and drops the return code.
        Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_GPS_HOT_START_PARAM.toIndex(), 0, 0);
    }

    /**
     * 设置热启动参数
     *
     * @param gpsHotStartParam
     */
    public void setGpsHotPara(GpsHotStartParam gpsHotStartParam) {
        // Serialised and written the same way as the other GPS commands, without a connection
        // check or local copy.
        Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(GsonUtil.toJson(gpsHotStartParam)), ProtocolEvt.JSON_SET_GPS_HOT_START_PARAM.toIndex());
    }

    /**
     * 获取GPS汇总调试信息--所有的数据
     */
    public List<HealthGps> queryAllHealthGpsList() {
        showMessage("查询所有的GPS汇总数据");
        // Debug summaries come from the shared GpsPresenter, not from DBHelper.
        return GpsPresenter.getInstance().queryAllHealthGpsList();
    }

    /**
     * 获取GPS具体调试信息--所有的数据
     */
    public List<HealthGpsItem> queryAllHealthGpsItemList() {
        showMessage("查询所有的GPS详情数据");
        return GpsPresenter.getInstance().queryAllHealthGpsItemList();
    }

    /**
     * 获取GPS具体调试信息--根据日期获取
     */
    public List<HealthGpsItem> queryHealthGpsItemListByDate(long date) {
        showMessage("根据日期查询的GPS详情信息");
        return GpsPresenter.getInstance().queryHealthGpsItemListByDate(date);
    }

    /**
     * 清除GPS所有数据
     */
    public void cleanAllGpsData() {
        // Clears all GPS data through GpsPresenter.
        GpsPresenter.getInstance().cleanAllGpsData();
    }

    /**
     * 通过时间戳获取对应的GPS调试信息
     *
     * @param time
     * @return
     */
    public HealthGps getHealthGpsByDate(long time) {
        // Looks up by the current bind id and the given timestamp.
        return GpsPresenter.getInstance().getHealthGpsByDate(getBindId(), time);
    }

    /**
     * 通过时间戳获取对应的GPS详细信息
     *
     * @param time
     * @return
     */
    public List<HealthGpsItem> getHealthGpsItemsByDate(long time) {
        return GpsPresenter.getInstance().getHealthGpsItemsByDate(getBindId(), time);
    }

    //---------------同步GPS----------------

    private StringBuilder getSwitchStatus(boolean isApp, SwitchStatus switchStatus) {
        StringBuilder sb = new StringBuilder();
        if (isApp) {
            sb.append("\napp发起的交换运动运动");
        } else {
            sb.append("\n手环发起的交换运动运动");
        }

        switch (switchStatus) {
            case START:
                sb.append("开始");
                break;
            case ING:
                sb.append("进行中");
                break;
            case PAUSE:
                sb.append("暂停");
                break;
            case RESTORE:
                sb.append("恢复");
                break;
            case END:
                sb.append("结束");
                break;
            default:
                break;
        }

        sb.append("\n蓝牙状态:").append(BleScanTool.getInstance().isBluetoothOpen() ? "开启" : "关闭");
        sb.append("\n蓝牙连接状态:").append(BleManager.getInstance().isDeviceConnected() ? "连接" : "断开");

        // Gets the location service through the saved Context to report the GPS provider state.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sb.append("\nGPS状态:").append((manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "开启" : "关闭"));

        return sb;
    }

    /**
     * Workout phases used only to choose the phase word in getSwitchStatus.
     */
    enum SwitchStatus {
        START,
        ING,
        PAUSE,
        RESTORE,
        END
    }

    /**
     * APP开始运动
     */
    public int appSwitchDataStart(SwitchDataAppStart appStart) {
        showMessage(getSwitchStatus(true, SwitchStatus.START).toString(), MessageType.TYPE_SWITCH_DATA);
        // Year and month come from the phone clock while day, hour, minute and second come from
        // the band's start message.
        long time = TimeUtils.dateToStamp(TimeUtils.getYear(), TimeUtils.getMonth(), appStart.getDay(),
                appStart.getHour(), appStart.getMinute(), appStart.getSecond());
        // Remembered so later phases can find this same record by its timestamp.
        setActivityDataTime(time);

        SportData sportData = new SportData();
        sportData.setdId(getBindId());
        sportData.setDate(time);
        sportData.setYear(TimeUtils.getYear());
        sportData.setMonth(TimeUtils.getMonth());
        sportData.setDay(appStart.getDay());

        sportData.setHour(appStart.getHour());
        sportData.setMinute(appStart.getMinute());
        sportData.setSecond(appStart.getSecond());
        sportData.setType(appStart.getSportType());

        // Marks the record as app-started, not sent by the device, and sets its save flag to 1
        // until the end message sets the final value.
        sportData.setDeviceSend(false);
        sportData.setIsSave(1);
        // The record is saved locally before the command is sent, so it exists even if the send
        // fails or the band is not connected.
        addActivityData(sportData);

        return writeJsonData(appStart, ProtocolEvt.SWITCH_APP_STAERT);
    }

    /**
     * APP进行中
     */
    public int appSwitchDataIng(SwitchDataAppIng appIng) {
        // The StringBuilder itself is passed to showMessage here, while the start method passes
        // its string form.
        showMessage(getSwitchStatus(true, SwitchStatus.ING), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(appIng, ProtocolEvt.SWITCH_APP_ING);
    }

    /**
     * APP运动暂停
     */
    public int appSwitchPause(SwitchDataAppPause appPause) {
        showMessage(getSwitchStatus(true, SwitchStatus.PAUSE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(appPause, ProtocolEvt.SWITCH_APP_PAUSE);
    }

    /**
     * APP运动恢复
     */
    public int appSwitchRestore(SwitchDataAppRestore appRestore) {
        showMessage(getSwitchStatus(true, SwitchStatus.RESTORE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(appRestore, ProtocolEvt.SWITCH_APP_RESTORE);
    }

    /**
     * APP运动结束
     */
    public int appSwitchDataEnd(SwitchDataAppEnd appEnd) {
        showMessage(getSwitchStatus(true, SwitchStatus.END), MessageType.TYPE_SWITCH_DATA);

        // Updates the workout only when a record exists at the remembered start time; otherwise
        // only the end command and status handling below run.
        ActivityData activityData = getActivityData(getActivityDataTime());
        if (activityData != null) {
            long startTime = getActivityDataTime();
            // End time is the phone's current date and time, not a value from the band's message.
            long endTime = TimeUtils.dateToStamp(TimeUtils.getYear(), TimeUtils.getMonth(), TimeUtils.getDay(),
                    TimeUtils.getHour(), TimeUtils.getMinute(), TimeUtils.getSecond());
            SportData sportData = GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
            // Duration in whole seconds is (end - start) / 1000; for example a start at 10:00:00
            // and an end at 10:25:30 gives 1530.
            sportData.setDurations((int) ((endTime - startTime) / 1000));
            sportData.setCalories(appEnd.getCalories());
            sportData.setDistance(appEnd.getDistance());
            // The save flag reported by the app end message replaces the 1 set when the workout
            // started.
            sportData.setIsSave(appEnd.getIs_save());
            activityData.setActivityData(GsonUtil.toJson(sportData));
            updateActivityData(activityData);
        }

        // When connected the end command is sent and the start time is left set; only when
        // disconnected is it cleared here.
        if (isConnectSuccess()) {
            return writeJsonData(appEnd, ProtocolEvt.SWITCH_APP_END);
        } else {
            getInstance().setActivityDataTime(0);
        }

        return isAvailable();
    }

    /**
     * Reply sent to the band when the pause comes from the band's side of an app-started workout;
     * it is logged as app-initiated.
     */
    public int bleSwitchAppPause(SwitchDataAppBlePauseReply pauseReply) {
        showMessage(getSwitchStatus(true, SwitchStatus.PAUSE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(pauseReply, ProtocolEvt.SWITCH_APP_BLE_PAUSE_REPLY);
    }

    /**
     * Restore reply for an app-started workout; logged as app-initiated.
     */
    public int bleSwitchAppRestore(SwitchDataAppBleRestoreReply restoreReply) {
        showMessage(getSwitchStatus(true, SwitchStatus.RESTORE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(restoreReply, ProtocolEvt.SWITCH_APP_BLE_RESTORE_REPLY);
    }

    /**
     * End reply for an app-started workout; unlike appSwitchDataEnd it does not touch the stored
     * record or the start time.
     */
    public int bleSwitchAppEnd(SwitchDataAppBleEndReply endReply) {
        showMessage(getSwitchStatus(true, SwitchStatus.END), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(endReply, ProtocolEvt.SWITCH_APP_BLE_END_REPLY);
    }

    /**
     * 手环运动开始
     */
    public int bleSwitchDataStart(SwitchDataBleStartReply startReply) {
        // Reply to a workout started on the band; nothing is stored locally.
        showMessage(getSwitchStatus(false, SwitchStatus.START), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(startReply, ProtocolEvt.SWITCH_BLE_START_REPLY);
    }

    /**
     * 手环运动中
     */
    public int bleSwitchDataIng(SwitchDataBleIngReply ingReply) {
        showMessage(getSwitchStatus(false, SwitchStatus.ING), MessageType.TYPE_SWITCH_DATA);
        // If a record exists at the remembered start time its distance is replaced with the band's
        // value and saved again before the reply goes out.
        ActivityData activityData = getActivityData(getActivityDataTime());
        if (activityData != null) {
            SportData sportData = GsonUtil.analysisJsonToObject(activityData.getActivityData(), SportData.class);
            sportData.setDistance(ingReply.getDistance());
            getInstance().updateActivityData(sportData);
        }

        return writeJsonData(ingReply, ProtocolEvt.SWITCH_BLE_ING_REPLY);
    }

    /**
     * 手环暂停
     */
    public int bleSwitchPauseReply(SwitchDataBlePauseReply pauseReply) {
        // Pause reply for a band-started workout; no local state changes.
        showMessage(getSwitchStatus(false, SwitchStatus.PAUSE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(pauseReply, ProtocolEvt.SWITCH_BLE_PAUSE_REPLY);
    }


    public int bleSwitchRestoreReply(SwitchDataBleRestoreReply restoreReply) {
        // Restore reply for a band-started workout; no local state changes.
        showMessage(getSwitchStatus(false, SwitchStatus.RESTORE), MessageType.TYPE_SWITCH_DATA);
        return writeJsonData(restoreReply, ProtocolEvt.SWITCH_BLE_RESTORE_REPLY);
    }

    public int bleSwitchDataEnd(SwitchDataBleEndReply endReply) {
        showMessage(getSwitchStatus(false, SwitchStatus.END), MessageType.TYPE_SWITCH_DATA);
        // The start time is cleared whether or not the band is connected, and the end reply is
        // sent only when it is.
        getInstance().setActivityDataTime(0);
        if (isConnectSuccess()) {
            return writeJsonData(endReply, ProtocolEvt.SWITCH_BLE_END_REPLY);
        }
        return isAvailable();
    }

    /**
     * 扫描对应服务的设备
     */
    public int scanDevices() {
        // Starts a scan with the default duration.
        return scanDevices(true);
    }

    /**
     * 开始或停止扫描
     *
     * @param enable
     */
    public int scanDevices(boolean enable) {
        // Scan lasts 15 000 ms on phones whose maker is in isExtendScan's list and 12 000 ms on
        // all others.
        return scanDevices(enable, isExtendScan() ? 15 * 1000 : 12 * 1000);
    }

    public String getPhoneManufacturer() {
        // Lower-cased so that the match in isExtendScan does not depend on how the maker name is
        // capitalised.
        return Build.MANUFACTURER.toLowerCase();
    }

    /**
     * True only when the lower-case maker name exactly equals one of the two fixed names in the
     * list.
     */
    private boolean isExtendScan() {
        List<String> defaultPhone = new ArrayList<String>();
        defaultPhone.add("xiaomi");
        defaultPhone.add("meizu");
        return defaultPhone.contains(getPhoneManufacturer());
    }

    /**
     * 设置手环扫描时间,例如2000ms 则扫描2s
     *
     * @param time
     */
    public int scanDevices(boolean enable, long time) {
        // Scans only when BLE is supported and switched on. Starting a scan while a link is up
        // drops that link first; stopping leaves it alone. The return value is the support/on
        // status, not a scan result: with Bluetooth off it returns BLUETOOTH_NOT_OPEN and no scan
        // runs.
        if (checkBluethoothIsAvailable()) {

            if (BleManager.getInstance().isConnBluetoothSuccess()) {
                if (enable) {
                    BleManager.getInstance().disconnectBluethoothConnection();
                }

            }
            // Scans by the service UUID for the given time; with enable false the same call is
            // used to stop.
            sTool.scanLeDeviceByService(enable, RX_SERVICE_UUID, time);
        }

        return checkBluethoothConection();
    }

    public boolean isScanning() {
        return sTool.isScanning();
    }

    /**
     * 检测蓝牙是否开启,支持蓝牙
     *
     * @return
     */
    private boolean checkBluethoothIsAvailable() {
        // True only when checkBluethoothConection returns SUCCESS.
        return checkBluethoothConection() == SUCCESS;
    }

    /**
     * Support is checked before the on state, so a phone without BLE reports DEVICE_NO_BLUEETOOTH
     * rather than BLUETOOTH_NOT_OPEN.
     */
    private int checkBluethoothConection() {
        if (!sTool.isSupportBLE()) {
            return DEVICE_NO_BLUEETOOTH;
        }

        if (!sTool.isBluetoothOpen()) {
            return BLUETOOTH_NOT_OPEN;
        }
        return SUCCESS;
    }

    /**
     * 设置好绑定模式后在调用此方法可以建立连接
     */
    public int setConnect() {
        // Sends the connect event without a connection check; as the doc above says, setBindMode
        // should have set the mode first.
        return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.SET_BLE_EVT_CONNECT);
    }

    public void setCanConnect(boolean canConnect) {
        // Stores the can-connect flag in preferences; nothing is sent here.
        BleSharedPreferences.getInstance().setIsCanConnect(canConnect);
    }

    //////////////////////////////////////////蓝牙操作--连接/断开/检测蓝牙//////////////////////////////////////

    public int isBluetoothOpen() {
        // Checks only whether the adapter is on, not whether a band is connected.
        if (!BleScanTool.getInstance().isBluetoothOpen()) {
            return BLUETOOTH_NOT_OPEN;
        }
        return SUCCESS;
    }

    /**
     * Called from init; asks BleManager to reconnect only when a band is bound and Bluetooth is
     * on.
     */
    private void isReconnect() {

        if (BleSharedPreferences.getInstance().getIsBind() && isBluetoothOpen() == SUCCESS) {
            BleManager.getInstance().reConnect();
        }
    }

    /**
     * 重新连接已绑定的手环
     */
    public void reConnect() {
        // Needs Bluetooth on and a stored bound address; sets BleManager's unConnect flag to true
        // before asking it to reconnect.
        if (isBluetoothOpen() == SUCCESS && !TextUtils.isEmpty(BleSharedPreferences.getInstance().getBindDeviceAddr())) {
            BleManager.getInstance().unConnect = true;
            BleManager.getInstance().reConnect();
        }
    }

    /**
     * 根据mac地址连接
     *
     * @param device_mac
     */
    public void connect(String device_mac) {
        // Wraps the address in a bare BleDevice that only has its address set, then connects
        // through the overload below.
        BleDevice bleDevice = new BleDevice();
        bleDevice.mDeviceAddress = device_mac;
        connect(bleDevice);
    }

    /**
     * 根据{@link com.solmeza.multi.entity.BleDevice #device}进行连接
     *
     * @param device
     */
    public void connect(BleDevice device) {
        // With Bluetooth off the request is dropped without any return value or callback from this
        // method.
        if (isBluetoothOpen() == SUCCESS) {
            BleManager.getInstance().connect(device);
        }
    }

    /**
     * Status code used by almost every setter when it does not send. Bluetooth off is checked
     * first, so it wins over not connected; connected with Bluetooth on gives SUCCESS.
     */
    public int isAvailable() {
        if (!BleScanTool.getInstance().isBluetoothOpen()) {
            return ProtocolUtils.BLUETOOTH_NOT_OPEN;
        }

        if (BleManager.getInstance() != null) {
            if (!BleManager.getInstance().isDeviceConnected()) {
                return ProtocolUtils.DEVICE_NOT_CONNECT;
            }
        }

        return ProtocolUtils.SUCCESS;
    }

    /**
     * 脱离蓝牙连接,不会脱离绑定关系
     */
    public void setUnConnect() {
        // Drops the link only; the stored bind data stays, so reConnect can restore it later.
        BleManager.getInstance().disconnectBluethoothConnection();
    }

    public void setNewUnConnect() {
        // Same call as setUnConnect.
        BleManager.getInstance().disconnectBluethoothConnection();
    }

    /////////////////////////////////////////手环设置-获取-获取支持的功能///////////////////////////////////////

    /**
     * 获取支持的功能
     */
    public int getFunctionInfos() {
        if (isConnectSuccess()) {
            // Requests the band's function table; the reply is not returned here, and
            // getFunctionInfosByDb reads the cached copy.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_GET, ProtocolEvt.GET_FUNC_TABLE_USER);
        }
        return isAvailable();
    }

    /**
     * 从本地缓存中获取手环功能信息
     */
    public FunctionInfos getFunctionInfosByDb() {
        // Returns null when nothing is cached, which is why isSupportTimeLine and
        // isSupportGpsFunction check for null.
        String infos = BleSharedPreferences.getInstance().getFunctionInfos();
        if (TextUtils.isEmpty(infos)) {
            return null;
        }
        return GsonUtil.analysisJsonToObject(infos, FunctionInfos.class);
    }

    public void addFunctionInfos(FunctionInfos functionInfos) {
        // Caches the whole table as JSON in preferences, replacing any earlier copy.
        BleSharedPreferences.getInstance().setFunctionInfos(GsonUtil.toJson(functionInfos));
    }

    /**
     * 获取休眠时间段
     *
     * @return
     */
    public SleepPeriod getSleepPeriod() {
        // Both sleep-period calls go through the presenter created in init.
        return sleepPeriodPresenter.getSleepPeriod();
    }

    /**
     * 设置休眠时间
     *
     * @param sleepPeriod
     */
    public void addSleepPeriod(SleepPeriod sleepPeriod) {
        sleepPeriodPresenter.addSleepPeriod(sleepPeriod);
    }

    /**
     * 绑定成功保存设备基本信息
     */
    public void addBasicInfos(BasicInfos basicInfos) {
        // The caller's id, MAC and name are replaced with the current bind id, bound address and
        // stored device name before the row is saved.
        basicInfos.setDId(getBindId());
        basicInfos.setMacAddress(BleSharedPreferences.getInstance().getBindDeviceAddr());
        basicInfos.setBasicName(BleSharedPreferences.getInstance().getDeviceName());
        DBHelper.getInstance().addBasicInfos(basicInfos);
    }

    /**
     * 获取基本信息
     *
     * @return
     */
    public BasicInfos getDeviceByDb() {
        return DBHelper.getInstance().getBasicInfos(getBindId());
    }

    /**
     * 保存实时健康数据
     *
     * @param realTimeData
     */
    public void addRealTimeHealthData(RealTimeHealthData realTimeData) {
        // Saved as given; the caller sets the device id.
        DBHelper.getInstance().addRealTimeHealthData(realTimeData);
    }

    /**
     * 从数据库中获取实时健康数据
     *
     * @return
     */
    public RealTimeHealthData getRealTimeHealthDataByDb() {
        // Reads the row for the current bind id.
        return DBHelper.getInstance().getRealTimeHealthData(getBindId());
    }

    /**
     * Public refusal flag; setBind resets it to false at the start of every bind attempt.
     */
    public boolean isRefused = false;

    /**
     * 设置绑定信息
     */
    public void setBind() {
        // Clears the refusal flag and the stored bind-request result before RetryBindTimer starts
        // the bind attempt.
        isRefused = false;
        BleSharedPreferences.getInstance().setBindCmdRequestResult(false);

        RetryBindTimer.startBind();

    }

    public int setBind(DeviceBind bind) {
        if (isConnectSuccess()) {
            // getDeviceSuccess is cleared right before the bind request is written.
            Protocol.getInstance().getDeviceSuccess = false;//绑定时发送绑定请求
            int code = writeJsonData(bind, ProtocolEvt.BIND_CMD_REQUEST);
            if (ProtocolError.SUCCESS != ProtocolError.valueOf(code)) {
                // Any code that does not map to SUCCESS is reported to EventStat as a bind
                // failure; the code is returned either way.
                EventStat.onBindFailed("error:" + code);
            }
            return code;
        }
        return isAvailable();
    }

    /**
     * 绑定时调用
     *
     * @param code
     */
    public int setBindAuth(int[] code) {
        if (isConnectSuccess()) {
            // The auth code array is wrapped, saved as JSON in preferences and then sent.
            BindAuth bindAuth = new BindAuth(code);
            BleSharedPreferences.getInstance().setBindAuthCode(GsonUtil.toJson(bindAuth));
            return writeJsonData(bindAuth, ProtocolEvt.BIND_CMD_AUTH);
        }
        return isAvailable();
    }

    /**
     * 重启手环
     *
     * @return
     */
    public int reStartDevice() {
        if (isConnectSuccess()) {
            // Sends a bare reboot event; nothing is stored.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.REBOOT_CMD);
        }
        return isAvailable();
    }

    /**
     * 解绑
     */
    public int setUnBind() {
        // Default unbind also clears local data.
        return setUnBind(true);
    }

    /**
     * 解绑
     *
     * @param cleanData true:解绑同时清除本地数据, false:解绑保留本地数据
     * @return
     */
    public int setUnBind(boolean cleanData) {
        if (isConnectSuccess()) {

            // The clean-data choice is saved before the remove command is sent; a failed send is
            // reported to EventStat and its code returned.
            BleSharedPreferences.getInstance().setCleanData(cleanData);
            int code = sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.BIND_CMD_REMOVE);
            if (ProtocolError.SUCCESS != ProtocolError.valueOf(code)) {
                EventStat.onUnbindFailed("error:" + code);
            }
            return code;
        }
        return isAvailable();
    }

    /**
     * 设置绑定模式
     *
     * @param bindMode 绑定模式； 1 表示绑定 0 表示解绑
     */
    public void setBindMode(int bindMode) {
        // Passes the mode straight to the native engine; init calls this with 1 or 0 from the
        // stored bind flag.
        Protocol.getInstance().SetMode(bindMode);
    }

    /**
     * 获取设备信息
     */
    public int getDeviceInfo() {
        if (isConnectSuccess()) {
            // Requests device info; the reply is not returned here.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_GET, ProtocolEvt.GET_DEVICE_INFO);
        }
        return isAvailable();
    }

    /**
     * 强制解绑，不需要考虑手环当前状态,同时清除本地数据
     */
    public void enforceUnBind() {
        // Forced unbind with clean data.
        enforceUnBind(true);
    }


    /**
     * 强制解绑，不需要考虑手环当前状态
     *
     * @param cleanData
     */
    public void enforceUnBind(boolean cleanData) {
        // Works without any connection: the native mode goes to 0, all stored preferences are
        // cleared, and the Bluetooth link is dropped, in that order.
        setBindMode(0);
        BleSharedPreferences.getInstance().clearData();
        setUnConnect();
    }

    /**
     * 删除今天的数据
     */
    public void deleteTodayData() {
        BasicInfos deviceByDb = ProtocolUtils.getInstance().getDeviceByDb();
        if (deviceByDb != null) {
            // The native patch is applied only when the stored device info has exactly this device
            // id and firmware version pair.
            if (deviceByDb.deivceId == 580 && deviceByDb.firmwareVersion == 10) {
                Protocol.getInstance().SetPatch(1, false);
            }
        }


        // Then clears today's health data through HealthModel and removes the stored notice,
        // heart-rate mode, sleep period, gesture and unit settings; the presenters must exist, so
        // init must have run.
        HealthModel.deleteTodayData(context);
        noticePresenter.removeNotice();
        heartPresenter.removeHeartRateMode();
        sleepPeriodPresenter.removeSleepPeriod();
        removeUpHandGestrue();
        unitPresenter.removeUnit();
    }

    /**
     * 一键重置
     */
    public void oneKeyDeleteTodayData() {
        // Builds midnight of today: clear() zeroes every Calendar field, and TimeUtils gives a
        // 1-based month, so 1 is subtracted; for example month 3 becomes Calendar month index 2.
        int year = TimeUtils.getYear();
        int month = TimeUtils.getMonth();
        int day = TimeUtils.getDay();
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.clear();
        curCalendar.set(year, month - 1, day);
        Date curDate = curCalendar.getTime();
        // Deletes today's records from each health table in turn, then the user-1 record, then
        // resets the stored preferences through onkeyReset.
        deleteHealthSport(curDate);
        deleteHealthSportItem(curDate);
        deleteHealthSleep(curDate);
        deleteHealthSleepItem(curDate);
        deleteHeartRate(curDate);
        deleteHealthRateItem(curDate);
        deleteActivityDataByDay(year, month, day);
        deleteHealthBloodPressed(curDate);
        deleteHealthBloodPressedItem(curDate);
        deleteUserInfo();
        BleSharedPreferences.getInstance().onkeyReset();
    }

    ///////////////////////////////////////////免打扰模式--消息提醒/电话消息提醒/闹钟提醒/////////////////////////////

    public int addNotice(NoticeOnOff noticeOnOff) {
        // Returns the presenter's status code unchanged.
        return noticePresenter.addNotice(noticeOnOff);
    }

    /**
     * 获取消息提醒
     */
    public NoticeOnOff getNotice() {
        // Creates the presenter on demand, so this getter works even before init.
        if (noticePresenter == null) {
            noticePresenter = new NoticePresenter();
        }
        return noticePresenter.getNotice();
    }

    /////////////////////////////////////////血压相关--测量/校准/////////////////////////////////////////////////

    /**
     * APP发送给手环开始测量血压
     */
    public void startMeasureBloodPressed() {
        if (isConnectSuccess()) {
            // The same event carries start, end and fetch; only the BPMeasure argument differs: 1,
            // 2 and 3. The return code is dropped.
            writeJsonData(new BPMeasure(1), ProtocolEvt.SET_CMD_BP_MEASURE);
        }
    }

    /**
     * APP发送给手环结束测量血压
     */
    public void endMeasureBloodPressed() {
        if (isConnectSuccess()) {
            writeJsonData(new BPMeasure(2), ProtocolEvt.SET_CMD_BP_MEASURE);
        }
    }

    /**
     * 获取血压数据
     */
    public void getBloodPressedData() {
        if (isConnectSuccess()) {
            writeJsonData(new BPMeasure(3), ProtocolEvt.SET_CMD_BP_MEASURE);
        }
    }

    /**
     * APP发送给手环的校验指令
     */
    public void setBloodPressedCalibrationCmd(int sbp, int dbp) {
        if (isConnectSuccess()) {
            // Argument order differs: this method takes sbp first, while BPCalibration is built
            // with dbp before sbp.
            writeJsonData(new BPCalibration(1, dbp, sbp), ProtocolEvt.SET_CMD_BP_CAL);
        }
    }

    /**
     * APP发送给手环查询校验结果
     */
    public void queryBloodPressedCalibrationResult() {
        if (isConnectSuccess()) {
            // Calibration query uses BPCalibration(2) on the same event as the calibration
            // command.
            writeJsonData(new BPCalibration(2), ProtocolEvt.SET_CMD_BP_CAL);
        }
    }

    ///////////////////////////////////////////音乐播放控制/拍照控制//////////////////////////////////////////////

    /**
     * 开始音乐播放
     *
     * @return
     */
    public int startMusic() {
        if (isConnectSuccess()) {
            // The status flag is saved before the event is sent, even if the send then fails.
            BleSharedPreferences.getInstance().setMusicControlStatus(true);
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_MUSIC_START);
        }
        return isAvailable();
    }

    /**
     * 停止音乐播放
     *
     * @return
     */
    public int stopMusic() {
        if (isConnectSuccess()) {
            BleSharedPreferences.getInstance().setMusicControlStatus(false);
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_MUSIC_STOP);
        }
        return isAvailable();
    }

    /**
     * 用户是否开启音乐控制，true:开启 false:未开启
     *
     * @return
     */
    public boolean getMusicControlStatus() {
        // Returns the stored play status only when the music switch is on; with the switch off or
        // never stored it returns false.
        if (getMusicOnoff()) {
            return BleSharedPreferences.getInstance().getMusicControlStatus();
        }
        return false;
    }

    /**
     * 设置音乐开关
     *
     * @param on_off
     * @return
     */
    public int setMusicOnoff(boolean on_off) {
        if (isConnectSuccess()) {
            // The switch is saved per bind id and then sent as JSON.
            MusicOnoff musicOnoff = new MusicOnoff(getBindId(), on_off);
            DBHelper.getInstance().addMusicOnoff(musicOnoff);
            return writeJsonData(musicOnoff, ProtocolEvt.SET_CMD_MUSIC_ONOFF);
        }
        return isAvailable();
    }

    /**
     * 获取音乐开关
     *
     * @return
     */
    public boolean getMusicOnoff() {
        MusicOnoff musicOnoff = DBHelper.getInstance().getMusicOnoff(getBindId());
        if (musicOnoff != null) {
            return musicOnoff.getOnOff();
        }
        // Without a stored row the switch reads as off.
        return false;
    }

    /**
     * 开始拍照
     *
     * @return
     */
    public int startPhoto() {
        if (isConnectSuccess()) {
            // Sends a bare start event; nothing is stored locally.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_PHOTO_START);
        }
        return isAvailable();
    }

    /**
     * 停止拍照
     *
     * @return
     */
    public int stopPhoto() {
        if (isConnectSuccess()) {
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_PHOTO_STOP);
        }
        return isAvailable();
    }

    /**
     * 设置寻找手机的开关
     *
     * @param phone
     * @return
     */
    public int setFindPhone(boolean phone) {
        if (isConnectSuccess()) {
            // The switch is saved per bind id and then sent.
            FindPhoneOnOff findPhoneOnOff = new FindPhoneOnOff(getBindId(), phone);
            DBHelper.getInstance().addFindPhone(findPhoneOnOff);
            return writeJsonData(findPhoneOnOff, ProtocolEvt.SET_CMD_FIND_PHONE);
        }
        return isAvailable();
    }

    /**
     * 获取寻找手机的开关
     *
     * @return
     */
    public FindPhoneOnOff getFindPhone() {
        FindPhoneOnOff findPhone = DBHelper.getInstance().getFindPhone(getBindId());
        if (findPhone != null) {
            return findPhone;
        }
        // Without a stored row the result is a new object with the switch off.
        return new FindPhoneOnOff(getBindId(), false);
    }

    /**
     * 开始寻找手环
     *
     * @return
     */
    public int startFindDevice() {
        if (isConnectSuccess()) {
            // Bare start event for the find-device alert; stopFindDevice sends the matching stop
            // event.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_FIND_DEVICE_START);
        }
        return isAvailable();
    }

    /**
     * 停止寻找手环
     *
     * @return
     */
    public int stopFindDevice() {
        if (isConnectSuccess()) {
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.APP_TO_BLE_FIND_DEVICE_STOP);
        }
        return isAvailable();
    }

    /**
     * 设置久坐
     *
     * @param startHour
     * @param startMinute
     * @param endHour
     * @param endMinute
     * @param interval
     * @param onOff
     * @param weeks
     * @return
     */
    public int setLongsit(int startHour, int startMinute, int endHour, int endMinute, int interval, boolean onOff, boolean[] weeks) {
        if (isConnectSuccess()) {

            LongSit longSit = new LongSit();
            longSit.setDId(getBindId());
            longSit.setStartHour(startHour);
            longSit.setStartMinute(startMinute);
            longSit.setEndHour(endHour);
            longSit.setEndMinute(endMinute);
            // On/off and weekdays are packed into one repetitions value; getOnOff reads bit 0 and
            // getWeeks reads bits 1 to 7 back.
            longSit.setRepetitions(LongSit.tobytes(weeks, onOff));
            longSit.setInterval(interval);

            // Updates when a row already exists for this bind id, otherwise inserts, so each band
            // keeps one long-sit row.
            if (DBHelper.getInstance().isLongSitSaved(getBindId())) {
                DBHelper.getInstance().updataLongSit(longSit);
            } else {
                DBHelper.getInstance().addLongSit(longSit);
            }
            return writeJsonData(longSit, ProtocolEvt.SET_CMD_LONG_SIT);
        }
        return isAvailable();
    }

    /**
     * 更新整个久坐详情
     *
     * @return
     */
    public int setLongsit(LongSit longSit, boolean onOff, boolean[] weeks) {
        // Only the times and interval come from the passed object; onOff and weeks come from the
        // other arguments.
        if (longSit != null) {
            return setLongsit(longSit.getStartHour(), longSit.getStartMinute(), longSit.getEndHour(), longSit.getEndMinute(), longSit.getInterval(), onOff, weeks);
        }
        return isAvailable();
    }

    /**
     * 获取久坐
     */
    public com.solmeza.multi.entity.LongSit getLongSit() {
        // Converts the database row into the entity type and decodes the packed repetitions into
        // the on/off flag and the weekday array.
        com.solmeza.multi.nativedatabase.LongSit longSit = DBHelper.getInstance().getLongSit(getBindId());
        if (longSit != null) {
            com.solmeza.multi.entity.LongSit ls = new com.solmeza.multi.entity.LongSit();
            ls.setdId(longSit.getDId());
            ls.setEndHour(longSit.getEndHour());
            ls.setEndMinute(longSit.getEndMinute());
            ls.setInterval(longSit.getInterval());
            ls.setOnOff(getOnOff(longSit.getRepetitions()));
            ls.setStartHour(longSit.getStartHour());
            ls.setStartMinute(longSit.getStartMinute());
            ls.setWeeks(getWeeks(longSit.getRepetitions()));
            return ls;
        }
        // Without a stored row a default built from fixed values and an all-false week is
        // returned.
        return new com.solmeza.multi.entity.LongSit(getBindId(), 9, 0, 20, 0, 15, false, getWeeks());
    }

    /**
     * Bit i for i from 1 to 7 sets weeks[i - 1], and bit 0 is skipped. For example repetitions 6
     * (binary 110) sets weeks[0] and weeks[1].
     */
    public boolean[] getWeeks(int repetitions) {
        boolean[] weeks = new boolean[7];
        for (int i = 1; i < 8; i++) {
            int j = i - 1;
            if (((repetitions >> i) & 1) == 1) {
                weeks[j] = true;
            }
        }
        return weeks;
    }

    /**
     * All-false seven-day array used as the default week.
     */
    private boolean[] getWeeks() {
        boolean[] weeks = new boolean[7];
        for (int i = 0; i < 7; i++) {
            weeks[i] = false;
        }
        return weeks;
    }

    /**
     * 设置时间
     */
    public int setClock() {
        if (isConnectSuccess()) {
            // This SystemClock is the project's database entity, not android.os.SystemClock;
            // getCurrentClock(true) supplies the current time that is sent.
            SystemClock systemClock = new SystemClock();
            SystemClock currentClock = systemClock.getCurrentClock(true);
            return writeJsonData(currentClock, ProtocolEvt.SET_CMD_TIME);
        }
        return isAvailable();
    }

    /**
     * 设置运动目标
     */
    public int setSportGoal(int stepGoal) {
        if (isConnectSuccess()) {
            // Builds the goal from stored values and then replaces the step count with the new
            // one.
            Goal goal = getGoal();
            goal.setSport_step(stepGoal);

            Userinfos userinfos = getUserinfos();
            // The new step goal is also saved on the user record, so getSportGoal returns it
            // afterwards.
            userinfos.setSportData(stepGoal);
            upDataUserInfo(userinfos);

            return writeJsonData(goal, ProtocolEvt.SET_CMD_SPORT_GOAL);
        }
        return isAvailable();
    }

    public int getSportGoal() {
        Userinfos userinfos = getUserinfos();
        return userinfos.getSportData();
    }

    /**
     * 设置睡眠目标
     */
    public void setSleepGoal(int sleepGoal) {
        // Saved only; nothing is sent to the band.
        Userinfos userinfos = getUserinfos();
        userinfos.setSleepData(sleepGoal);
        upDataUserInfo(userinfos);
    }

    public int getSleepGoal() {
        Userinfos userinfos = getUserinfos();
        return userinfos.getSleepData();
    }

    private Goal getGoal() {
        // Goal is built from the bind id and the two goals stored on the user record.
        return new Goal(getBindId(), getSportGoal(), getSleepGoal());
    }

    /**
     * 设置闹钟
     */
    public int setAlarm(List<Alarm> alarms) {
        // The native alarm list is cleaned first, and the status code returned is the one from
        // ProtocolSetAlarmEnd, not from the single alarm writes.
        if (isConnectSuccess()) {

            ProtocolSetCmd.getInstance().ProtooclCleanAlarm();
            boolean[] weeks = new boolean[7];
            for (int i = 0; i < 7; i++) {
                weeks[i] = false;
            }
            // With no alarms, ten placeholder alarms with ids 1 to 10 and status 170 are sent, the
            // local table is cleared, and the sequence ends.
            if (alarms == null || alarms.size() <= 0) {
                for (int i = 1; i <= 10; i++) {
                    AlarmNotify alarmNotify = new AlarmNotify(getBindId(), i, false, 170, 7, 8, 30, AlarmNotify.tobyte(weeks, false), 0);
                    writeJsonData(alarmNotify, ProtocolEvt.FUNC_ADD_ALARM);
                }

                DBHelper.getInstance().clearAlarms();
                return ProtocolSetCmd.getInstance().ProtocolSetAlarmEnd();
            }

            // Each stored alarm is resent with status 170 and empty repetitions before the table
            // is cleared; 170 and 85 are the same values setDisturbMode uses for true and false.
            List<AlarmNotify> everyAlarm = DBHelper.getInstance().getAllAlarms(getBindId());
            if (everyAlarm != null && everyAlarm.size() > 0) {
                for (AlarmNotify alarmNotify : everyAlarm) {
                    alarmNotify.setAlarmStatus(170);
                    alarmNotify.setAlarmRepetitions(AlarmNotify.tobyte(weeks, false));
                    writeJsonData(alarmNotify, ProtocolEvt.FUNC_ADD_ALARM);
                }
            }


            DBHelper.getInstance().clearAlarms();
            // alarms is not null here because the null and empty cases returned above.
            for (Alarm alarm : alarms) {
                AlarmNotify alarmNotify = new AlarmNotify();
                alarmNotify.setDId(getBindId());
                alarmNotify.setIsSync(true);
                alarmNotify.setAlarmId(alarm.getAlarmId());
                alarmNotify.setAlarmHour(alarm.getAlarmHour());
                alarmNotify.setAlarmMinute(alarm.getAlarmMinute());
                // New alarms go out with status 85 and no snooze, and each is saved with isSync
                // true right after its write.
                alarmNotify.setAlarmStatus(85);
                alarmNotify.setAlarmSnoozeDuration(0);
                alarmNotify.setAlarmType(AlarmNotify.getType(alarm.getAlarmType()));
                alarmNotify.setAlarmRepetitions(AlarmNotify.tobyte(alarm.getWeek(), alarm.isOff_on()));

                writeJsonData(alarmNotify, ProtocolEvt.FUNC_ADD_ALARM);
                DBHelper.getInstance().addAlarm(alarmNotify);
            }
            return ProtocolSetCmd.getInstance().ProtocolSetAlarmEnd();
        }
        return isAvailable();
    }

    /**
     * 获取闹钟
     *
     * @return
     */
    public List<Alarm> getAllAlarms() {
        // Returns null rather than an empty list when no alarms are stored for this bind id.
        List<AlarmNotify> allAlarms = DBHelper.getInstance().getAllAlarms(getBindId());
        if (allAlarms != null && allAlarms.size() > 0) {
            List<Alarm> alarms = new ArrayList<Alarm>();
            for (int i = 0; i < allAlarms.size(); i++) {
                Alarm alarm = new Alarm();
                alarm.setAlarmHour(allAlarms.get(i).getAlarmHour());
                alarm.setAlarmMinute(allAlarms.get(i).getAlarmMinute());
                alarm.setAlarmType(allAlarms.get(i).getAlarmType());
                alarm.setOff_on(getOnOff(allAlarms.get(i).getAlarmRepetitions()));
                alarm.setWeek(getWeeks(allAlarms.get(i).getAlarmRepetitions()));
                alarm.setSync(allAlarms.get(i).getIsSync());
                alarm.setAlarmId(allAlarms.get(i).getAlarmId());
                alarms.add(alarm);
            }
            return alarms;
        }
        return null;
    }

    /**
     * Bit 0 holds the on/off flag: 7 gives true and 6 gives false.
     */
    private boolean getOnOff(int repetitions) {
        return (repetitions & 1) == 1;
    }

    /////////////////////////////////////////计量单位相关--时间格式/重量/身高标准/////////////////////////////////////

    /**
     * 设置手环公英制
     */
    public int setUnit() {
        // Unit calls go to UnitPresenter, created in init.
        return unitPresenter.setUnit();
    }

    public int setUnit(Units unit, boolean isSaveDb) {
        return unitPresenter.setUnit(unit, isSaveDb);
    }

    /**
     * @param lengthLev
     * @param weightLev
     * @param temperature
     * @param timeLev
     * @return
     */
    public int setUint(int lengthLev, int weightLev, int temperature, int timeLev) {
        return unitPresenter.setUint(lengthLev, weightLev, temperature, timeLev);
    }

    public void setDefaultUnit() {
        unitPresenter.setDefaultUnit();
    }

    public boolean is24HourFormat() {
        // Uses the Android setting and falls back to the locale default when the user has not
        // chosen a format.
        return DateFormat.is24HourFormat(context);
    }

    /**
     * 设置公英寸
     *
     * @param uint
     */
    public int setUint(int uint) {
        return unitPresenter.setUint(uint);
    }

    public void setUnitToDb(int uint) {
        Units units = new Units();
        unitPresenter.setUnit(units, false);
    }

    /**
     * Checks the database by bind id.
     */
    public boolean isUintsSaved() {
        return DBHelper.getInstance().isUnitsSaved(getBindId());
    }

    /**
     * 获取公英寸
     *
     * @return
     */
    public Units getUnits() {
        return unitPresenter.getUnits();
    }

    /**
     * 判断设备时间是24小时还是12小时
     */
    public boolean is24() {
        // Reads the raw system setting directly; when it is unset the value is null, so this
        // returns false, unlike is24HourFormat.
        String timeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        return "24".equals(timeFormat);
    }

    /////////////////////////////////////////心率区间/心率模式/////////////////////////////////////////////////

    /**
     * 设置心率区间
     */
    public int setHeartRateInterval(HeartRateInterval heartRateInterval) {
        if (isConnectSuccess()) {
            // The interval is tagged with the bind id and saved before the device command is
            // built.
            heartRateInterval.setDId(getBindId());
            DBHelper.getInstance().addHeartRateInterval(heartRateInterval);
            return setHeartRateIntervalToDevice(heartRateInterval);
        }
        return isAvailable();
    }

    private int setHeartRateIntervalToDevice(HeartRateInterval heartRateInterval) {
        // Copies the three thresholds into the command and sends the stored maximum value as
        // userMaxHR.
        HeartRateIntervalCmd heartRateIntervalCmd = new HeartRateIntervalCmd();
        heartRateIntervalCmd.aerobicThreshold = heartRateInterval.getAerobicThreshold();
        heartRateIntervalCmd.burnFatThreshold = heartRateInterval.getBurnFatThreshold();
        heartRateIntervalCmd.limintThreshold = heartRateInterval.getLimintThreshold();
        heartRateIntervalCmd.userMaxHR = heartRateInterval.getMaxValue();

        return writeJsonData(heartRateIntervalCmd, ProtocolEvt.SET_HEART_RATE_INTERVAL);
    }

    /**
     * 获取心率区间
     *
     * @return
     */
    public HeartRateInterval getHeartRateInterval() {
        HeartRateInterval heartRateInterval = DBHelper.getInstance().getHeartRateInterval(getBindId());
        if (heartRateInterval != null) {
            return heartRateInterval;
        }
        // Without a stored row a new object for this bind id is returned rather than null.
        return new HeartRateInterval(getBindId());
    }

    /**
     * 设置心率模式
     *
     * @param mode
     * @return
     */
    public int setHeartRateMode(int mode) {
        if (isConnectSuccess()) {
            // Starts from the stored mode object so its other fields are kept, changes only the
            // mode, and saves it as JSON before sending.
            HeartRateMode heartRateMode = getHeartRateModeNew();
            heartRateMode.setMode(mode);
            BleSharedPreferences.getInstance().setHeartRateMode(GsonUtil.toJson(heartRateMode));
            return writeJsonData(heartRateMode, ProtocolEvt.SET_HEART_RATE_MODE);
        }
        return isAvailable();
    }

    public int setHeartRateMode(HeartRateMode heartRateMode) {
        // Only the mode field of the passed object is used; a null argument throws here.
        return setHeartRateMode(heartRateMode.getMode());
    }

    /**
     * 获取心率模式
     *
     * @return
     */
    public int getHeartRateMode() {
        HeartRateMode heartRateModeNew = getHeartRateModeNew();
        return heartRateModeNew.getMode();
    }

    public HeartRateMode getHeartRateModeNew() {
        String json = BleSharedPreferences.getInstance().getHeartRateMode();
        // With nothing stored a new mode object for the current bind id is returned.
        if (TextUtils.isEmpty(json)) {
            return new HeartRateMode(getBindId());
        }
        return GsonUtil.analysisJsonToObject(json, HeartRateMode.class);
    }


    /**
     * 数据库中是否保存了心率模式
     *
     * @return
     */
    public boolean isHeartRateModeSaved() {
        // Checks the database, while setHeartRateMode saves to preferences.
        return DBHelper.getInstance().isHeartRateModeSaved(getBindId());
    }

    ////////////////////////////////////////消息提醒给手环/停止打电话/表情给手环////////////////////////////////////
    public int setCallEvt(String name, String number) {
        if (isConnectSuccess()) {
            // Name and number are encoded as UTF-8 bytes before they go to ProtocolSetCmd.
            return ProtocolSetCmd.getInstance().ProtocolSetCallEvt(ByteDataConvertUtil.StringToByte(name, CHAR_ENCODE), ByteDataConvertUtil.StringToByte(number, CHAR_ENCODE));
        }
        return isAvailable();
    }

    public int stopCall() {
        if (isConnectSuccess()) {
            // Sends a bare stop-call event.
            return sysEvtSet(ProtocolEvt.EVT_BASE_APP_SET, ProtocolEvt.SET_NOTICE_STOP_CALL);
        }
        return isAvailable();
    }

    public int setSmsEvt(int type, String title, String phoneNumber, String content) {
        if (isConnectSuccess()) {
            // Title, number and content first pass through DeviceMessageNoticeUtil, then each is
            // encoded as UTF-8 bytes.
            String title2 = DeviceMessageNoticeUtil.getTitle(title);
            String phoneNumber2 = DeviceMessageNoticeUtil.getPhoneNumber(phoneNumber);
            String content2 = DeviceMessageNoticeUtil.getContent(content);
            return ProtocolSetCmd.getInstance().ProtocolSetNoticeEvt(type, ByteDataConvertUtil.StringToByte(title2, CHAR_ENCODE), ByteDataConvertUtil.StringToByte(phoneNumber2, CHAR_ENCODE), ByteDataConvertUtil.StringToByte(content2, CHAR_ENCODE));
        }
        return isAvailable();
    }

    ///////////////////////////////////////////////运动数据数据库操作///////////////////////////////////////////
    /**
     * 设置周开始日
     */
    public void setWeekStart(int starDay) {
        // Saved only; nothing is sent to the band.
        BleSharedPreferences.getInstance().setWeekStart(starDay);
    }

    public void addHealthSport(HealthSport healthSport) {
        // Null is ignored.
        if (healthSport != null) {
            DBHelper.getInstance().addHealthSport(healthSport);
        }
    }

    public void deleteHealthSportByDate(int year, int month, int day) {
        DBHelper.getInstance().deleteHealthSport(getBindId(), year, month, day);
    }

    /**
     * Date-based delete, kept beside the year/month/day version above.
     */
    @Deprecated
    public void deleteHealthSport(Date date) {
        if (date != null) {
            DBHelper.getInstance().deleteHealthSport(getBindId(), date);
        }
    }

    public void clearHealthSport() {
        DBHelper.getInstance().deleteAllHealthSport();
    }

    /**
     * Update is delete-by-day then add, so any record for the same calendar day is replaced.
     */
    public void updateHealthSport(HealthSport healthSport) {
        if (healthSport != null) {
            deleteHealthSportByDate(healthSport.getYear(), healthSport.getMonth(), healthSport.getDay());
            addHealthSport(healthSport);
        }
    }

    @Deprecated
    public HealthSport getHealthSport(Date date) {
        return DBHelper.getInstance().getHealthSport(getBindId(), date);
    }

    public HealthSport getHealthSportByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthSportByDay(getBindId(), year, month, day);
    }

    public List<HealthSport> getHealthSportByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthSportByWeek(getBindId(), year, month);
    }

    public List<HealthSport> getHealthSportByWeek(int year) {
        return getHealthSportByWeek(year, 0);
    }

    public List<HealthSport> getHealthSportByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthSportByMonth(getBindId(), year, month);
    }

    public List<HealthSport> getHealthSportByYear(int year) {
        return DBHelper.getInstance().getHealthSportByYear(getBindId(), year);
    }

    public List<HealthSport> getHealthSportByDate(Date startDate, Date endDate) {
        showMessage("根据日期段获取运动汇总数据");
        // Returns null for a missing bound or a start after the end; equal start and end pass
        // through.
        if (startDate == null || endDate == null || startDate.getTime() > endDate.getTime()) {
            return null;
        }
        return DBHelper.getInstance().getHealthSportByDate(getBindId(), startDate, endDate);
    }

    public List<HealthSport> getAllHealthSport() {
        return DBHelper.getInstance().getAllHealthSport(getBindId());
    }

    /**
     * Builds a report from Constants.getWeeks(index): each listed date gets its stored record or a
     * zero-filled placeholder for the bind id. Returns null when no day had data, so an all-empty
     * week gives null rather than a full list of placeholders.
     */
    @Deprecated
    public List<HealthSport> getWeekHealthSport(int index) {
        List<HealthSport> allHealthSport = getInstance().getAllHealthSport();
        Calendar calendar = Constants.getWeeks(index);
        DebugLog.d("Date=" + calendar.get(Calendar.DATE));
        ArrayList<Date> list = Constants.printDates(calendar, 6);
        ArrayList<HealthSport> report = new ArrayList<HealthSport>();
        boolean isExit = false;
        for (int i = 0; i < list.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(list.get(i));
            HealthSport healthSport = null;
            // Scans all records for each date and keeps the last match when several share a day.
            for (int j = 0; j < allHealthSport.size(); j++) {
                HealthSport healthSport2 = allHealthSport.get(j);
                if (healthSport2.year == report_list.get(Calendar.YEAR)
                        && healthSport2.month == (report_list.get(Calendar.MONTH) + 1)
                        && healthSport2.day == report_list.get(Calendar.DATE)) {
                    healthSport = allHealthSport.get(j);
                }
            }


            if (healthSport != null) {
                isExit = true;
                report.add(healthSport);
            } else {
                report.add(new HealthSport(
                        getInstance().getBindId(), false, getInstance().getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, new Date()));
            }

        }

        if (isExit) {
            return report;
        }


        return null;
    }

    @Deprecated
    public List<HealthSport> getYearHealthSport(int index) {
        List<HealthSport> allHealthSport = getInstance().getAllHealthSport();
        // Target year is the current year plus index, so index -1 means last year.
        final int year = Calendar.getInstance().get(Calendar.YEAR) + index;
        final ArrayList<HealthSport> report = new ArrayList<HealthSport>();
        boolean isExit = false;
        for (int i = 0; i < allHealthSport.size(); i++) {
            if (allHealthSport.get(i).year == year) {
                report.add(allHealthSport.get(i));
                isExit = true;
            }
        }
        if (isExit) {
            return report;
        }
        return null;
    }

    /**
     * 月数据
     *
     * @param index
     * @return
     */
    @Deprecated
    public List<HealthSport> getMonthHealthSprort(int index) {
        List<HealthSport> allHealthSport = getInstance().getAllHealthSport();
        final ArrayList<HealthSport> report = new ArrayList<HealthSport>();
        boolean contain = false;
        final Calendar calendar = Calendar.getInstance();
        // month = (current month + index + 24) mod 12, with 0 mapped to 12; for example current
        // month 3 and index -4 gives 23 mod 12 = 11. The +24 keeps the dividend non-negative for
        // index down to -25.
        final int month = (calendar.get(Calendar.MONTH) + 1 + index + 24) % 12 == 0 ? 12 : ((calendar.get(Calendar.MONTH) + 1 + index + 24) % 12);
        final int calendarYear = calendar.get(Calendar.YEAR);
        // numbers = 12 - current month - index, and year = current year - numbers / 12 with
        // integer division; with current month 3 and index -4, numbers is 13 and the year is last
        // year, matching month 11.
        final int numbers = (12 - (calendar.get(Calendar.MONTH) + 1) + -index);
        final int year = calendarYear - numbers / 12;
        // Day count of the target month sets how many dates are listed after the first day that
        // Constants.getMonth(index) gives.
        final int monthNumberDay = Constants.getLastDay(year, month);
        List<Date> dates = Constants.printDates(Constants.getMonth(index), monthNumberDay - 1);
        for (int i = 0; i < dates.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(dates.get(i));
            HealthSport healthSport = null;
            for (int j = 0; j < allHealthSport.size(); j++) {
                HealthSport healthSport2 = allHealthSport.get(j);
                if (healthSport2.year == report_list.get(Calendar.YEAR)
                        && healthSport2.month == (report_list.get(Calendar.MONTH) + 1)
                        && healthSport2.day == report_list.get(Calendar.DATE)) {
                    healthSport = allHealthSport.get(j);
                }
            }
            if (healthSport != null) {
                contain = true;
                report.add(healthSport);
            } else {
                report.add(new HealthSport(
                        getInstance().getBindId(), false, getInstance().getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, new Date()));
            }
        }
        if (contain) {
            return report;
        }
        return null;
    }

    /**
     * 更新上传状态
     *
     * @param date
     * @param isLock
     */
    public void updateSportIsUpload(Date date, boolean isLock) {
        // Needs a stored record for the date: the flag is set and the record rewritten by delete
        // and add.
        HealthSport curHealthSport = getInstance().getHealthSport(date);
        curHealthSport.setIsUpload(isLock);
        deleteHealthSport(date);
        addHealthSport(curHealthSport);
    }

    /////////////////////////////////////////////////////分段运动数据数据库操作//////////////////////////////////

    public void addHealthSportItem(HealthSportItem healthSportItem) {
        // Added as given; the caller sets the device id.
        DBHelper.getInstance().addHealthSportItem(healthSportItem);
    }

    @Deprecated
    public void deleteHealthSportItem(Date date) {
        DBHelper.getInstance().deleteHealthSportItem(getBindId(), date);
    }

    public void deleteHealthSportItemByDate(int year, int month, int day) {
        DBHelper.getInstance().deleteHealthSportItemByDate(getBindId(), year, month, day);
    }

    public void clearHealthSportItem() {
        DBHelper.getInstance().clearHealthSportItem();
    }

    @Deprecated
    public List<HealthSportItem> getHealthSportItem(Date date) {
        return DBHelper.getInstance().getHealthSportItem(getBindId(), date);
    }

    public List<HealthSportItem> getHealthSportItemByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthSportItemByDay(getBindId(), year, month, day);
    }

    public List<HealthSportItem> getHealthSportItemByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthSportItemByWeek(getBindId(), year, month);
    }

    public List<HealthSportItem> getHealthSportItemByWeek(int year) {
        return getHealthSportItemByWeek(year, 0);
    }

    public List<HealthSportItem> getHealthSportItemByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthSportItemByMonth(getBindId(), year, month);
    }

    public List<HealthSportItem> getHealthSportItemByYear(int year) {
        return DBHelper.getInstance().getHealthSportItemByYear(getBindId(), year);
    }

    public List<HealthSportItem> getAllHealthSportItem() {
        return DBHelper.getInstance().getAllHealthSportItem(getBindId());
    }

    /**
     * Zeroes the three sync offset indexes and saves today's date, formatted by getCurTimeFormat
     * and parsed as an int, as the save time.
     */
    public void resetOffset() {
        BleSharedPreferences.getInstance().setSportOffsetIndex(0);
        BleSharedPreferences.getInstance().setHeartRateOffsetIndex(0);
        BleSharedPreferences.getInstance().setBloodPressedOffsetIndex(0);
        int todayTime = Integer.parseInt(com.solmeza.multi.util.TimeUtils.getCurTimeFormat(new Date()));
        BleSharedPreferences.getInstance().setSaveTime(todayTime);
    }

    ////////////////////////////////////////睡眠数据数据库操作//////////////////////////////////////////////////

    public void addHealthSleep(healthSleep healthSleep) {
        DBHelper.getInstance().addHealthSleep(healthSleep);
    }

    @Deprecated
    public void deleteHealthSleep(Date date) {
        DBHelper.getInstance().deleteHealthSleep(getBindId(), date);
    }

    public void deleteHealthSleepByDate(int year, int month, int day) {
        DBHelper.getInstance().deleteHealthSleepByDate(getBindId(), year, month, day);
    }

    public void clearHealthSleep() {
        DBHelper.getInstance().clearHealthSleep();
    }

    /**
     * 更新状态
     *
     * @param date
     * @param isLock
     */
    public void updateSleepIsUpload(Date date, boolean isLock) {
        // Needs a stored record for the date; the flag is changed and the record rewritten by
        // delete and add.
        healthSleep curHSleep = getInstance().getHealthSleep(date);
        curHSleep.setIsUpload(isLock);
        deleteHealthSleep(date);
        addHealthSleep(curHSleep);
    }

    /**
     * 根据日期获取
     *
     * @param date
     * @return
     */
    public healthSleep getHealthSleep(Date date) {
        return DBHelper.getInstance().getHealthSleep(getBindId(), date);
    }

    /**
     * 获取所有睡眠数据
     *
     * @return
     */
    public List<healthSleep> getAllHealthSleep() {
        return DBHelper.getInstance().getAllHealthSleep(getBindId());
    }

    /**
     * 更新运动项上传状态
     *
     * @param date
     * @param isLock
     */
    public void updateSportItemIsUpload(Date date, boolean isLock) {
        // Loads all items for the date, deletes them, then adds each one back with the new flag;
        // with no items nothing changes.
        List<HealthSportItem> curHealthSportItems = getInstance().getHealthSportItem(date);
        if (curHealthSportItems != null && curHealthSportItems.size() > 0) {
            deleteHealthSportItem(date);
            for (int i = 0; i < curHealthSportItems.size(); i++) {
                curHealthSportItems.get(i).setIsUpload(isLock);
                addHealthSportItem(curHealthSportItems.get(i));
            }
        }
    }

    /**
     * Returns the first item's flag as the day's answer, and true when there are no items, so an
     * empty day counts as uploaded.
     */
    public boolean getSportItemIsUpLoad(Date date) {
        List<HealthSportItem> curHealthSportItems = getInstance().getHealthSportItem(date);
        if (curHealthSportItems != null && curHealthSportItems.size() > 0) {
            return curHealthSportItems.get(0).getIsUpload();
        }
        return true;
    }

    /**
     * 根据年获取
     *
     * @param year
     * @return
     */
    public List<healthSleep> getHealthSleepByYear(int year) {
        return DBHelper.getInstance().getHealthSleepByYear(getBindId(), year);
    }

    /**
     * 根据月获取
     *
     * @param year
     * @param month
     * @return
     */
    public List<healthSleep> getHealthSleepByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthSleepByMonth(getBindId(), year, month);
    }

    /**
     * 根据周获取
     */
    public List<healthSleep> getHealthSleepByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthSleepByWeek(getBindId(), year, month);
    }

    public List<healthSleep> getHealthSleepByWeek(int year) {
        return getHealthSleepByWeek(year, 0);
    }

    /**
     * 根据具体日期获取睡眠
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public healthSleep getHealthSleepByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthSleepByDay(getBindId(), year, month, day);
    }

    /**
     * Same weekly report as getWeekHealthSport but for sleep, with zero-filled placeholders for
     * days without data and null when no day had any.
     */
    public List<healthSleep> getWeekHealthSleep(int index) {
        List<healthSleep> allHealthSleep = getInstance().getAllHealthSleep();
        Calendar calendar = Constants.getWeeks(index);
        ArrayList<Date> list = Constants.printDates(calendar, 6);
        ArrayList<healthSleep> report = new ArrayList<healthSleep>();
        boolean isExit = false;
        for (int i = 0; i < list.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(list.get(i));
            healthSleep HealthSleep = null;
            for (int j = 0; j < allHealthSleep.size(); j++) {
                healthSleep healthSleep2 = allHealthSleep.get(j);
                if (healthSleep2.year == report_list.get(Calendar.YEAR)
                        && healthSleep2.month == (report_list.get(Calendar.MONTH) + 1)
                        && healthSleep2.day == report_list.get(Calendar.DATE)) {
                    HealthSleep = allHealthSleep.get(j);
                }
            }
            if (HealthSleep != null) {
                isExit = true;
                report.add(HealthSleep);
            } else {
                report.add(new healthSleep(
                        getBindId(), false, getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, 0, 0, new Date()));
            }

        }

        if (isExit) {
            return report;
        }

        return null;
    }

    @Deprecated
    public List<healthSleep> getMonthHealthSleep(int index) {
        List<healthSleep> allHealthSleep = getInstance().getAllHealthSleep();
        final ArrayList<healthSleep> report = new ArrayList<healthSleep>();
        boolean contain = false;
        final Calendar calendar = Calendar.getInstance();
        // Same month and year arithmetic as getMonthHealthSprort.
        final int month = (calendar.get(Calendar.MONTH) + 1 + index + 24) % 12 == 0 ? 12 : ((calendar.get(Calendar.MONTH) + 1 + index + 24) % 12);
        final int calendarYear = calendar.get(Calendar.YEAR);
        final int numbers = (12 - (calendar.get(Calendar.MONTH) + 1) + -index);
        final int year = calendarYear - numbers / 12;
        final int monthNumberDay = Constants.getLastDay(year, month);
        List<Date> dates = Constants.printDates(Constants.getMonth(index), monthNumberDay - 1);
        for (int i = 0; i < dates.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(dates.get(i));
            healthSleep healthSleep = null;
            for (int j = 0; j < allHealthSleep.size(); j++) {
                healthSleep healthSleep2 = allHealthSleep.get(j);
                if (healthSleep2.year == report_list.get(Calendar.YEAR)
                        && healthSleep2.month == (report_list.get(Calendar.MONTH) + 1)
                        && healthSleep2.day == report_list.get(Calendar.DATE)) {
                    healthSleep = allHealthSleep.get(j);
                }
            }
            if (healthSleep != null) {
                contain = true;
                report.add(healthSleep);
            } else {
                report.add(new healthSleep(
                        getBindId(), false, getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, 0, 0, new Date()));
            }
        }
        if (contain) {
            return report;
        }
        return null;
    }

    @Deprecated
    public List<healthSleep> getYearHealthSleep(int index) {
        List<healthSleep> allHealthSleep = getInstance().getAllHealthSleep();
        // Current year plus index, filtered from all stored sleep records.
        final int year = Calendar.getInstance().get(Calendar.YEAR) + index;
        final ArrayList<healthSleep> report = new ArrayList<healthSleep>();
        boolean isExit = false;
        for (int i = 0; i < allHealthSleep.size(); i++) {
            if (allHealthSleep.get(i).year == year) {
                report.add(allHealthSleep.get(i));
                isExit = true;
            }
        }
        if (isExit) {
            return report;
        }
        return null;
    }

    /**
     * 根据起止时间获取
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public List<healthSleep> getHealthSleepByDate(Date startDate, Date endDate) {
        // Bounds are strict: after(start) and before(end), so records exactly at either bound are
        // left out. The result is an empty list, never null, when nothing matches.
        List<healthSleep> allHealthSleep = getInstance().getAllHealthSleep();
        List<healthSleep> healthSleepReport = new ArrayList<healthSleep>();
        if (allHealthSleep != null && allHealthSleep.size() > 0) {
            for (int i = 0; i < allHealthSleep.size(); i++) {
                if (allHealthSleep.get(i).getDate().after(startDate) && allHealthSleep.get(i).getDate().before(endDate)) {
                    healthSleepReport.add(allHealthSleep.get(i));
                }
            }
        }

        return healthSleepReport;
    }

    ///////////////////////////////////////////睡眠详情解析-数据库操作///////////////////////////////////////////

    public void addHealthSleepItem(healthSleepItem healthSleepItem) {
        DBHelper.getInstance().addHealthSleepItem(healthSleepItem);
    }

    public void deleteHealthSleepItem(Date date) {
        DBHelper.getInstance().deleteHealthSleepItem(getBindId(), date);
    }

    public void deleteHealthSleepItemByDate(int year, int month, int day) {
        // Deletes by calendar day for the current bind id.
        DBHelper.getInstance().deleteHealthSleepItem(getBindId(), year, month, day);
    }

    public void clearHealthSleepItem() {
        DBHelper.getInstance().clearHealthSleepItem();
    }

    /**
     * 更新上传状态
     */
    public void updateSleepItemIsUpload(Date date, boolean isLock) {
        // Loads, deletes and re-adds every item with the new flag; with no items nothing changes.
        List<healthSleepItem> curHealthSleepItems = getInstance().getHealthSleepItem(date);
        if (curHealthSleepItems != null && curHealthSleepItems.size() > 0) {
            deleteHealthSleepItem(date);
            for (int i = 0; i < curHealthSleepItems.size(); i++) {
                curHealthSleepItems.get(i).setIsUpload(isLock);
                addHealthSleepItem(curHealthSleepItems.get(i));
            }
        }
    }

    /**
     * Returns true when there are no items, so an empty day counts as uploaded.
     */
    public boolean getSleepItemIsUpLoad(Date date) {
        List<healthSleepItem> curHSleepItems = getInstance().getHealthSleepItem(date);
        if (curHSleepItems != null && curHSleepItems.size() > 0) {
            return curHSleepItems.get(0).getIsUpload();
        }
        return true;
    }

    @Deprecated
    public List<healthSleepItem> getHealthSleepItem(Date date) {
        return DBHelper.getInstance().getHealthSleepItem(getBindId(), date);
    }

    public List<healthSleepItem> getAllHealthSleepItem() {
        return DBHelper.getInstance().getAllHealthSleepItem(getBindId());
    }

    public List<healthSleepItem> getHealthSleepItemByYear(int year) {
        return DBHelper.getInstance().getHealthSleepItemByYear(getBindId(), year);
    }

    public List<healthSleepItem> getHealthSleepItemByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthSleepItemByMonth(getBindId(), year, month);
    }

    public List<healthSleepItem> getHealthSleepItemByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthSleepItemByWeek(getBindId(), year, month);
    }

    public List<healthSleepItem> getHealthSleepItemByWeek(int year) {
        return getHealthSleepItemByWeek(year, 0);
    }

    public List<healthSleepItem> getHealthSleepItemByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthSleepItemByDay(getBindId(), year, month, day);
    }

    ///////////////////////////////////////////心率数据汇总解析-数据库操作/////////////////////////////////////

    public void addHealthRate(HealthHeartRate rate) {
        DBHelper.getInstance().addHealthRate(rate);
    }

    @Deprecated
    public void deleteHeartRate(Date date) {
        DBHelper.getInstance().deleteHealthHeart(getBindId(), date);
    }

    public void deleteHeartRateByDate(int year, int month, int day) {
        DBHelper.getInstance().deleteHeartRateByDate(getBindId(), year, month, day);
    }

    public void clearHealthHeartRate() {
        DBHelper.getInstance().clearHealthHeart();
    }

    /**
     * Null is ignored; otherwise the record for the same date is deleted and this one added.
     */
    public void updateHeartRate(HealthHeartRate rate) {
        if (rate == null) return;
        deleteHeartRate(rate.getDate());
        addHealthRate(rate);
    }

    public HealthHeartRate getHealthRate(Date date) {
        return DBHelper.getInstance().getHealthRate(getBindId(), date);
    }

    public List<HealthHeartRate> getAllHealthRate() {
        return DBHelper.getInstance().getAllHealthHeartRate(getBindId());
    }

    public HealthHeartRate getHeartRate(Date date) {
        return DBHelper.getInstance().getHeartRate(getBindId(), date);
    }

    /**
     * Same weekly report pattern for heart rate: stored record or zero placeholder per date, and
     * null when the week has no data.
     */
    public List<HealthHeartRate> getWeekHealthHeartRate(int index) {
        List<HealthHeartRate> allHealthRate = getInstance().getAllHealthRate();
        Calendar calendar = Constants.getWeeks(index);
        ArrayList<Date> list = Constants.printDates(calendar, 6);

        ArrayList<HealthHeartRate> report = new ArrayList<HealthHeartRate>();
        boolean isExit = false;
        for (int i = 0; i < list.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(list.get(i));
            HealthHeartRate healthHeart = null;
            for (int j = 0; j < allHealthRate.size(); j++) {
                HealthHeartRate healthHeart2 = allHealthRate.get(j);
                if (healthHeart2.year == report_list.get(Calendar.YEAR) && healthHeart2.month == (report_list.get(Calendar.MONTH) + 1) && healthHeart2.day == report_list.get(Calendar.DATE)) {
                    healthHeart = allHealthRate.get(j);
                }
            }
            if (healthHeart != null) {
                isExit = true;
                report.add(healthHeart);
            } else {
                report.add(new HealthHeartRate(
                        getBindId(), false, getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, 0, 0, new Date()));
            }

        }

        if (isExit) {
            return report;
        }

        return null;
    }

    public List<HealthHeartRate> getMonthHeartRate(int index) {
        List<HealthHeartRate> allHealthRate = getInstance().getAllHealthRate();
        final ArrayList<HealthHeartRate> report = new ArrayList<HealthHeartRate>();
        boolean contain = false;
        final Calendar calendar = Calendar.getInstance();
        // Same month and year arithmetic as the sport and sleep monthly reports.
        final int month = (calendar.get(Calendar.MONTH) + 1 + index + 24) % 12 == 0 ? 12 : ((calendar.get(Calendar.MONTH) + 1 + index + 24) % 12);
        final int calendarYear = calendar.get(Calendar.YEAR);
        final int numbers = (12 - (calendar.get(Calendar.MONTH) + 1) + -index);
        final int year = calendarYear - numbers / 12;
        final int monthNumberDay = Constants.getLastDay(year, month);
        List<Date> dates = Constants.printDates(Constants.getMonth(index), monthNumberDay - 1);
        for (int i = 0; i < dates.size(); i++) {
            Calendar report_list = Calendar.getInstance();
            report_list.setTime(dates.get(i));
            HealthHeartRate healthHeart = null;
            for (int j = 0; j < allHealthRate.size(); j++) {
                HealthHeartRate healthHeart2 = allHealthRate.get(j);
                if (healthHeart2.year == report_list.get(Calendar.YEAR) && healthHeart2.month == (report_list.get(Calendar.MONTH) + 1) && healthHeart2.day == report_list.get(Calendar.DATE)) {
                    healthHeart = allHealthRate.get(j);
                }
            }
            if (healthHeart != null) {
                contain = true;
                report.add(healthHeart);
            } else {
                report.add(new HealthHeartRate(
                        getBindId(), false, getBindId(),
                        report_list.get(Calendar.YEAR),
                        report_list.get(Calendar.MONTH) + 1,
                        report_list.get(Calendar.DATE),
                        0, 0, 0, 0, 0, 0, 0, 0, new Date()));
            }
        }
        if (contain) {
            return report;
        }
        return null;
    }

    public List<HealthHeartRate> getYearHealthHeartRate(int index) {
        List<HealthHeartRate> allHealthRate = getInstance().getAllHealthRate();
        // Current year plus index, filtered from all stored heart-rate summaries.
        final int year = Calendar.getInstance().get(Calendar.YEAR) + index;
        final ArrayList<HealthHeartRate> report = new ArrayList<HealthHeartRate>();
        boolean isExit = false;
        for (int i = 0; i < allHealthRate.size(); i++) {
            if (allHealthRate.get(i).year == year) {
                report.add(allHealthRate.get(i));
                isExit = true;
            }
        }
        if (isExit) {
            return report;
        }
        return null;
    }

    /**
     * Strict after/before bounds, and an empty list when nothing matches, as in
     * getHealthSleepByDate.
     */
    public List<HealthHeartRate> getHealthHeartRateByDate(Date startDate, Date endDate) {
        List<HealthHeartRate> allHealthRate = getInstance().getAllHealthRate();
        List<HealthHeartRate> healthHeartRateReport = new ArrayList<HealthHeartRate>();
        if (allHealthRate != null && allHealthRate.size() > 0) {
            for (int i = 0; i < allHealthRate.size(); i++) {
                if (allHealthRate.get(i).getDate().after(startDate) && allHealthRate.get(i).getDate().before(endDate)) {
                    healthHeartRateReport.add(allHealthRate.get(i));
                }
            }
        }

        return healthHeartRateReport;
    }

    /**
     * Needs a stored summary for the date; the flag is set and the summary rewritten by delete and
     * add.
     */
    public void updateHeartRateIsUpload(Date date, boolean isLock) {
        HealthHeartRate healthHeartRate = getInstance().getHealthRate(date);
        healthHeartRate.setIsUpload(isLock);
        deleteHeartRate(date);
        addHealthRate(healthHeartRate);
    }

    ///////////////////////////////////////////心率详情解析-数据库操作/////////////////////////////////////////

    public void addHealthRateItem(HealthHeartRateItem healthHeartRateItem) {
        DBHelper.getInstance().addHealthRateItem(healthHeartRateItem);
    }

    @Deprecated
    public void deleteHealthRateItem(Date date) {
        // Passes only the date to DBHelper; no bind id is given, unlike the neighbouring
        // per-device calls.
        DBHelper.getInstance().deleteHealthRateItem(date);
    }

    public void deleteHeartRateItemByDate(int year, int month, int day) {
        DBHelper.getInstance().deleteHeartRateItemByDate(getBindId(), year, month, day);
    }

    public void clearHealthHeartRateItem() {
        DBHelper.getInstance().clearHealthRateItem();
    }

    @Deprecated
    public List<HealthHeartRateItem> getHeartRateItems(Date date) {
        return DBHelper.getInstance().getHealthRateItem(getBindId(), date);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByDate(Date start, Date end) {
        return DBHelper.getInstance().getHealthHeartRateItemByDate(getBindId(), start, end);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthHeartRateItemByDay(getBindId(), year, month, day);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthHeartRateItemByWeek(getBindId(), year, month);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByWeek(int year) {
        return getHealthHeartRateItemByWeek(year, 0);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthHeartRateItemByMonth(getBindId(), year, month);
    }

    public List<HealthHeartRateItem> getHealthHeartRateItemByYear(int year) {
        return DBHelper.getInstance().getHealthHeartRateItemByYear(getBindId(), year);
    }

    public List<HealthHeartRateItem> getAllHealthHeartRateItem() {
        return DBHelper.getInstance().getAllHealthHeartRateItem(getBindId());
    }

    /**
     * Returns true when no items exist for the date.
     */
    public boolean getHeartRateItemIsUpLoad(Date date) {
        List<HealthHeartRateItem> curHeartRateItems = getInstance().getHeartRateItems(date);
        if (curHeartRateItems != null && curHeartRateItems.size() > 0) {
            return curHeartRateItems.get(0).getIsUpload();
        }
        return true;
    }

    /**
     * Loads, deletes and re-adds every item with the new flag.
     */
    public void updateHeartRateItemIsUpload(Date date, boolean isLock) {
        List<HealthHeartRateItem> curHeartRateItems = getInstance().getHeartRateItems(date);
        if (curHeartRateItems != null && curHeartRateItems.size() > 0) {
            deleteHealthRateItem(date);
            for (int i = 0; i < curHeartRateItems.size(); i++) {
                curHeartRateItems.get(i).setIsUpload(isLock);
                addHealthRateItem(curHeartRateItems.get(i));
            }
        }
    }

    public HealthHeartRate getHealthHeartRateByDay(int year, int month, int day) {
        return DBHelper.getInstance().getHealthHeartRateByDay(getBindId(), year, month, day);
    }

    public List<HealthHeartRate> getHealthHeartRateByWeek(int year, int month) {
        return DBHelper.getInstance().getHealthHeartRateByWeek(getBindId(), year, month);
    }

    public List<HealthHeartRate> getHealthHeartRateByWeek(int year) {
        return getHealthHeartRateByWeek(year, 0);
    }

    public List<HealthHeartRate> getHealthHeartRateByMonth(int year, int month) {
        return DBHelper.getInstance().getHealthHeartRateByMonth(getBindId(), year, month);
    }

    public List<HealthHeartRate> getHealthHeartRateByYear(int year) {
        return DBHelper.getInstance().getHealthHeartRateByYear(getBindId(), year);
    }

    //////////////////////////////////////////////血压数据数据库操作//////////////////////////////////////////////////

    private IHealthBloodPressed bpPresenter;

    public void addHealthBloodPressedItem(HealthBloodPressedItem presed) {
        // Adds through the presenter; the presenter decides how the item is stored.
        bpPresenter.addHealthBloodPressedItem(presed);
    }

    public List<HealthBloodPressedItem> queryAllHealthBloodPressedItem() {
        return bpPresenter.queryAllHealthBloodPressedItem();
    }

    /**
     * 日详细信息查询
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public List<HealthBloodPressedItem> queryHealthBloodPressedItemsByDay(int year, int month, int day) {
        return bpPresenter.queryHealthBloodPressedItemsByDay(year, month, day);
    }

    public HealthBloodPressedItem queryHealthBloodPressedItemLast() {
        return bpPresenter.queryHealthBloodPressedItemLast();
    }

    /**
     * 周汇总信息查询
     *
     * @param year
     * @return
     */
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(int year) {
        return bpPresenter.queryHealthBloodPressedItemAvgByWeek(year);
    }

    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(Date beginDate, Date endDate) {
        return bpPresenter.queryHealthBloodPressedItemAvgByWeek(beginDate, endDate);
    }

    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(int year1, int month1, int day1, int year2, int month2, int day2) {
        return bpPresenter.queryHealthBloodPressedItemAvgByWeek(year1, month1, day1, year2, month2, day2);
    }

    /**
     * 月汇总信息查询
     *
     * @param year
     * @param month
     * @return
     */
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByMonth(int year, int month) {
        return bpPresenter.queryHealthBloodPressedItemAvgByMonth(year, month);
    }

    /**
     * 获取总的数据数  count
     *
     * @return
     */
    public int getHealthBloodPressedItemAvgTotalSize() {

        return bpPresenter.getHealthBloodPressedItemAvgTotalSize();
    }

    /**
     * 获取总的页码数  page
     *
     * @return
     */
    public int getHealthBloodPressedItemAvgTotalPage() {

        return bpPresenter.getHealthBloodPressedItemAvgTotalPage();
    }

    public List<HealthBloodPressedItemAvg> queryAllHealthBloodPressedItemsAvg() {

        return bpPresenter.queryAllHealthBloodPressedItemsAvg();
    }

    public HealthBloodPressedItem getFirstHealthBloodPressedItem() {

        return bpPresenter.getFirstHealthBloodPressedItem();
    }

    public void deleteHealthBloodPressed(Date date) {

        bpPresenter.deleteHealthBloodPressed(date);
    }

    public void deleteHealthBloodPressedItem(Date date) {

        bpPresenter.deleteHealthBloodPressedItem(date);
    }

    public void deleteHealthBloodPressedItemAvg(Date date) {

        bpPresenter.deleteHealthBloodPressedItemAvg(date);
    }

    //删除该日期的血压数据
    public void deleteHealthBloodPressedByDate(Date date) {

        bpPresenter.deleteHealthBloodPressedByDate(date);
    }

    public void addHealthBloodPressed(HealthBloodPressed press) {

        bpPresenter.addHealthBloodPressed(press);
    }

    /**
     * 删除一条HealthBloodPressedItem
     */
    public void deleteHealthBloodPressedItemByDate(Date date, boolean isUpLoad) {

        bpPresenter.deleteHealthBloodPressedItemByDate(date, isUpLoad);
    }

    /**
     * 日汇总数据查询
     *
     * @param date
     * @return
     */
    public HealthBloodPressed queryHealthBloodPressedByDate(Date date) {

        return bpPresenter.queryHealthBloodPressedByDate(date);
    }

    public List<HealthBloodPressed> queryAllHealthBloodPressed() {

        return bpPresenter.queryAllHealthBloodPressed();
    }

    //////////////////////////////////////////////////////////Others///////////////////////////////////////////////
    public boolean isBluetoothConnection() {
        // True only when Bluetooth is on and the band is connected.
        return ProtocolUtils.SUCCESS == isAvailable();
    }

    /**
     * 显示信息
     *
     * @param data
     */
    public void showMessage(Object data) {
        // Logs under the common message type.
        showMessage(data, MessageType.TYPE_COMMON);
    }


    public void showMessage(Object data, MessageType type) {
    }

    private LogOutListener mLogOutListener;

    /**
     * 显示日志的回调，用于开发者调试方便
     *
     * @param listener
     */
    public void setLogOutListener(LogOutListener listener) {
        mLogOutListener = listener;
    }

    ////////////////////////////////////////////////Write Data////////////////////////////////////////////////////

    private int writeJsonData(Object object, ProtocolEvt protocolEvt) {
        return Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(GsonUtil.toJson(object)), protocolEvt.toIndex());
    }

    /**
     * For JSON text built beforehand, such as the rewritten do-not-disturb string.
     */
    private int writeJsonData(String object, ProtocolEvt protocolEvt) {
        return Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(object), protocolEvt.toIndex());
    }

    /**
     * Sends an empty JSON object for commands that carry no payload.
     */
    private int writeJsonData(ProtocolEvt protocolEvt) {
        return writeJsonData("{}", protocolEvt);
    }

    private int sysEvtSet(ProtocolEvt evt, ProtocolEvt functionEvt) {
        // Base event plus function event, with both integer arguments 0.
        return Protocol.getInstance().SysEvtSet(evt.toIndex(), functionEvt.toIndex(), 0, 0);
    }

    private int sysEvtSet(ProtocolEvt evt, ProtocolEvt functionEvt, int m_int, int m_int2) {
        // Same as above with caller-chosen integer arguments.
        return Protocol.getInstance().SysEvtSet(evt.toIndex(), functionEvt.toIndex(), m_int, m_int2);
    }

    //////////////////////////////////////////////////CallBack////////////////////////////////////////////////////

    public void setIWatchDialCallBack(IWatchDialCallBack callBack) {
        // The dial callback is held by Protocol, not by this class.
        Protocol.getInstance().setIWatchDialCallBack(callBack);
    }

    public IWatchDialCallBack getIWatchDialCallBack() {
        return Protocol.getInstance().getIWatchDialCallBack();
    }

    public void removeIWatchDialCallBack() {
        Protocol.getInstance().removeIWatchDialCallBack();
    }

    /**
     * 运动模式的回调
     *
     * @param callBack
     */
    public void setIActivityCallBack(IActivityCallBack callBack) {
        // Activity callbacks are kept in a list inside Protocol, so several can be registered and
        // removed one by one.
        Protocol.getInstance().setIActivityCallBack(callBack);
    }

    public CopyOnWriteArrayList<IActivityCallBack> getIActivityCallBack() {
        return Protocol.getInstance().getIActivityCallBack();
    }

    public void removeIActivityCallBack(IActivityCallBack callBack) {
        Protocol.getInstance().removeIActivityCallBack(callBack);
    }

    public void setIShortCutCallBack(IShortCutCallBack callBack) {
        Protocol.getInstance().setIShortCutCallBack(callBack);
    }

    public IShortCutCallBack getIShortCutCallBack() {
        return Protocol.getInstance().getIShortCutCallBack();
    }

    public void removeIShortCutCallBack() {
        Protocol.getInstance().removeIShortCutCallBack();
    }

    /**
     * Held here, unlike most callbacks, which Protocol keeps.
     */
    private IGetLiveDataCallback iGetLiveDataCallback;

    public IGetLiveDataCallback getiGetLiveDataCallback() {
        return iGetLiveDataCallback;
    }

    public void setiGetLiveDataCallback(IGetLiveDataCallback iGetLiveDataCallback) {
        this.iGetLiveDataCallback = iGetLiveDataCallback;
    }

    public void setISynConfigCallBack(ISynConfigCallBack callBack) {
        Protocol.getInstance().setISynConfigCallBack(callBack);
    }

    public void removeISynConfigCallBack() {
        // Removing is done by setting the callback to null in Protocol.
        Protocol.getInstance().setISynConfigCallBack(null);
    }

    /**
     * CopyOnWriteArrayList lets threads add and remove callbacks while another thread iterates
     * without ConcurrentModificationException; the getter hands out this same list.
     */
    private CopyOnWriteArrayList<IExFunctionCallBack> mExFunctionCallBacks = new CopyOnWriteArrayList<IExFunctionCallBack>();

    public CopyOnWriteArrayList<IExFunctionCallBack> getExFunctionCallBacks() {
        return mExFunctionCallBacks;
    }

    public void setExFunctionCallBack(IExFunctionCallBack callBack) {
        // Null and callbacks already in the list are ignored, so each is added at most once.
        if (callBack != null && !mExFunctionCallBacks.contains(callBack)) {
            mExFunctionCallBacks.add(callBack);
        }
    }

    public void removeExFunctionCallBack(IExFunctionCallBack callBack) {
        if (callBack != null && mExFunctionCallBacks.contains(callBack)) {
            mExFunctionCallBacks.remove(callBack);
        }
    }

    public void clearExFunctionCallBack() {
        if (mExFunctionCallBacks != null && mExFunctionCallBacks.size() > 0) {
            // Removing inside the for-each is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot of the list.
            for (IExFunctionCallBack callBack : mExFunctionCallBacks) {
                mExFunctionCallBacks.remove(callBack);
            }
        }
    }


    public void setProtocalCallBack(ProtocalCallBack callBack) {
        BleManager manager = BleManager.getInstance();
        // The BleManager instance is passed along with the callback when it is registered.
        Protocol.getInstance().setProtocalCallBack(callBack, manager);
    }

    public void removeProtocalCallBack(ProtocalCallBack callBack) {
        Protocol.getInstance().removeCallBack(callBack);
    }

    public void clearProtocalCallBack() {
        Protocol.getInstance().clearCallBack();
    }


    public void setCommissionCallBack(CommissionCallBack callBack) {
        BleManager manager = BleManager.getInstance();
        // Registered together with the BleManager instance, like setProtocalCallBack.
        Protocol.getInstance().setCommissionCallBack(callBack, manager);
    }

    public void removeCommissionCallBack(CommissionCallBack callBack) {
        Protocol.getInstance().removeCommissionCallBack(callBack);
    }

    public void clearCommissionCallBack() {
        Protocol.getInstance().clearCommissionCallBack();
    }

    /**
     * 蓝牙连接结果的回调
     *
     * @param listener
     */
    public void setBleListener(AppBleListener listener) {
        // Connection listeners live in BleManager.
        BleManager.getInstance().setBleListener(listener);
    }

    public void removeListener(AppBleListener listener) {
        BleManager.getInstance().removeListener(listener);
    }

    public void clearListener() {
        BleManager.getInstance().clearListener();
    }

    /**
     * 搜索到蓝牙设备的回调
     *
     * @param listener
     */
    public void setScanDeviceListener(BleScanTool.ScanDeviceListener listener) {
        // Scan listeners are added to the shared scanner, so they also receive results of scans
        // started elsewhere through it.
        sTool.addScanDeviceListener(listener);
    }

    public void removeScanDeviceListener(BleScanTool.ScanDeviceListener listener) {
        sTool.removeScanDeviceListener(listener);
    }

    public void clearScanDeviceListener() {
        sTool.clearScanDeviceListener();
    }

    public void setIBindCodeCallBack(IBindCodeCallBack bindCodeCallBack) {
        // The bind-code callback is held by Protocol.
        Protocol.getInstance().setIBindCodeCallBack(bindCodeCallBack);
    }

    public void removeIBindCodeCallBack() {
        Protocol.getInstance().removeIBindCodeCallBack();
    }

    /**
     * 发送命令 设置陀螺仪参数
     *
     * @param param
     */
    public int setGSensorParam(GsensorParam param) {
        if (isConnectSuccess()) {
            // The four sensor and motor setters all send under VBUS_EVA_NONE; only the object type
            // differs, and nothing is stored.
            return writeJsonData(param, ProtocolEvt.VBUS_EVA_NONE);
        }
        return isAvailable();
    }

    /**
     * 发送命令 设置心率参数
     *
     * @param param
     */
    public int setHRSensorParam(HrSensorParam param) {
        if (isConnectSuccess()) {
            return writeJsonData(param, ProtocolEvt.VBUS_EVA_NONE);
        }
        return isAvailable();
    }

    /**
     * 发送命令 设置陀螺仪和心率实时数据状态
     *
     * @param status
     */
    public int realTimeSensorDataStatus(RealTimeSensorDataStatus status) {
        if (isConnectSuccess()) {
            return writeJsonData(status, ProtocolEvt.VBUS_EVA_NONE);
        }
        return isAvailable();
    }

    /**
     * 发送命令 设置马达过程参数
     *
     * @param param
     */
    public int setMotorParam(MotorParam param) {
        if (isConnectSuccess()) {
            return writeJsonData(param, ProtocolEvt.VBUS_EVA_NONE);
        }
        return isAvailable();
    }

    /**
     * 发送命令 获取陀螺仪参数
     */
    public int getGSensorParam() {
        if (isConnectSuccess()) {
            // Bare get request; the parameters are not returned here.
            return Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_GSENSOR_PARAM.toIndex(), 0, 0);
        }
        return isAvailable();
    }

    /**
     * 发送命令 获取心率传感器参数
     */
    public int getHRSensorParam() {
        if (isConnectSuccess()) {
            return Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_HR_SENSOR_PARAM.toIndex(), 0, 0);
        }
        return isAvailable();
    }

    /**
     * 烧写信标头
     */
    public void writeHead(IBeaconWriteHead write) {
        if (isConnectSuccess()) {
            // Beacon writes drop the return code and do nothing when the band is not connected.
            writeJsonData(write, ProtocolEvt.IBEACON_WRITE_HEAD);
        }
    }

    /**
     * 烧写uuid
     */
    public void writeUuid(IBeaconWriteUUID com) {
        if (isConnectSuccess()) {
            writeJsonData(com, ProtocolEvt.IBEACON_WRITE_UUID);
        }
    }

    /**
     * 写密码
     */
    public void writePassWord(IBeaconWritePassWord passWord) {
        if (isConnectSuccess()) {
            writeJsonData(passWord, ProtocolEvt.IBEACON_WRITE_PASSWORD);
        }
    }

    /**
     * 读头部
     */
    public void getHead() {
        if (isConnectSuccess()) {
            writeJsonData("", ProtocolEvt.IBEACON_GET_HEAD);
        }
    }

    /**
     * 读uuid
     */
    public void getUuid() {
        if (isConnectSuccess()) {
            writeJsonData("", ProtocolEvt.IBEACON_GET_UUID);
        }
    }

    /////////////////////////////////////////和旧协议相同的方法-BaseCmdUtil///////////////////////////////////////

    /**
     * 设置恒心率预警
     *
     * @param hearRateValue
     */
    public void setMaxHeartRateEarlyWarning(final int hearRateValue) {
        if (isConnectSuccess()) {
            // Sends a raw 20-byte frame instead of JSON: two 0xF7 header bytes, the value in the
            // third byte, and zeros after it. The value is cut to one byte, so 300 is sent as 44.
            byte[] data = new byte[20];
            data[0] = (byte) 0xF7;
            data[1] = (byte) 0xF7;
            data[2] = (byte) hearRateValue;

            // Builds EarlyWarn from the new value and the value getMaxHeartRateEarlyWarning
            // returns, then saves it before the frame is written.
            EarlyWarn earlyWarn = new EarlyWarn(hearRateValue, getMaxHeartRateEarlyWarning());
            BleSharedPreferences.getInstance().setMaxHeartRateEarlyWarning(GsonUtil.toJson(earlyWarn));
            BleManager.getInstance().write(data);
        }

    }

    public int getMaxHeartRateEarlyWarning() {
        // Returns the stored EarlyWarn's normal value, or 0 when nothing is stored.
        String earlyWarn = BleSharedPreferences.getInstance().getMaxHeartRateEarlyWarning();
        if (!TextUtils.isEmpty(earlyWarn)) {
            EarlyWarn analysisJsonToObject = GsonUtil.analysisJsonToObject(earlyWarn, EarlyWarn.class);
            return analysisJsonToObject.getNormalValue();
        }
        return 0;
    }

    public void setCustomAntiLostPara(int firmMode, int firmTime, int troughValue, int peakValue, int repeatInterval) {
        if (!isConnectSuccess()) {
            return;
        }
        // Multi-byte values are sent low byte first: a troughValue of 300 (0x012C) becomes 0x2C
        // then 0x01. firmMode and firmTime take one byte each, so values above 255 wrap.
        byte[] builder = BaseCmdUtil.createCmd((byte) 3, (byte) 225, new byte[]{(byte) firmMode, (byte) firmTime, (byte) troughValue,
                (byte) (troughValue >> 8), (byte) peakValue, (byte) (peakValue >> 8),
                (byte) repeatInterval, (byte) (repeatInterval >> 8)});
        BleManager.getInstance().write(builder);
    }

    public void setCustomAntiLostPara(int firmMode, int firmTime) {
        // Passes zeros for trough, peak and repeat interval.
        setCustomAntiLostPara(firmMode, firmTime, 0, 0, 0);
    }

    public void setCustomAntiLostSwitch(boolean on_off) {
        if (!isConnectSuccess()) {
            return;
        }
        // The switch goes out as one byte, 1 for on and 0 for off, in a raw command frame.
        BleManager.getInstance().write(BaseCmdUtil.createCmd((byte) 3, (byte) 0xe2, (on_off ? (byte) 1 : (byte) 0)));
    }

    /**
     * 判断手环是否连接成功
     *
     * @return
     */
    public boolean isDeviceConnected() {
        // Same check as isConnectSuccess.
        return BleManager.getInstance().isDeviceConnected();
    }

    /**
     * 蓝牙是否连接成功
     *
     * @return
     */
    public boolean isConnBluetoothSuccess() {
        // Reports BleManager's Bluetooth link state, which the class keeps apart from
        // isDeviceConnected.
        return BleManager.getInstance().isConnBluetoothSuccess();
    }

    /**
     * 手环是否已经连接
     *
     * @return
     */
    public boolean isConnectSuccess() {
        return BleManager.getInstance().isDeviceConnected();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean getBluethoothEnable() {
        // Asks the default adapter to switch Bluetooth on; enable() tells whether the request was
        // started, not that the radio is already on.
        return getBluetoothAdapter().enable();
    }

    /**
     * 是否显示传统时间格式
     *
     * @return
     */
    public boolean isIsShowNormalTimeFormat() {
        return ExportJarFileConfig.isShowNormalTimeFormat();
    }

    /**
     * 进入dfu模式
     *
     * @return
     */
    public int enterDfuMode() {
        // Same OTA start event as upgradeMode but without the connection check.
        return Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_SET.toIndex(), ProtocolEvt.OTA_START.toIndex(), 0, 0);
    }

    /**
     * dfu 升级
     *
     * @param config
     */
    public static void startDFU(DFUConfig config) {
        // DFU calls are static and go to the shared DFUManager, so they work without an instance.
        DFUManager.getManager().start(config);
    }

    /**
     * 取消dfu
     */
    public static void cancelDFU() {
        DFUManager.getManager().cancel();
    }

    /**
     * dfu 升级状态监听
     *
     * @param listener
     */
    public static void addDFUStateListener(DFUState.IListener listener) {
        // DFU state listeners live in DFUStateListenerHelper.
        DFUStateListenerHelper.getHelper().addListener(listener);
    }

    /**
     * 移除dfu 升级监听
     *
     * @param listener
     */
    public static void removeDFUStateListener(DFUState.IListener listener) {
        DFUStateListenerHelper.getHelper().removeListener(listener);
    }

    /**
     * 检测新版本
     */
    public static void checkDeviceNewVersion(CheckNewVersionPara para, FirmwareListener.ICheckNewVersionListener listener) {
        // Version check is handed to FirmwarePackageManager; the result arrives through the
        // listener.
        FirmwarePackageManager.checkNewVersion(para, listener);
    }

    /**
     * 下载手环固件升级包
     *
     * @param productId
     * @param fwVersion
     * @param savePath  保存的路径
     * @param listener
     */
    public static void downloadDeviceNewFirmwarePackage(String productId, String fwVersion, String savePath, FirmwareListener.IDownloadListener listener) {
        // Download is handed to FirmwarePackageManager; progress and result come through the
        // listener.
        FirmwarePackageManager.downloadFirmwarePackage(productId, fwVersion, savePath, listener);
    }

    /**
     * 采集设备重启日志
     *
     * @param listener
     * @return
     */
    public static boolean collectDeviceRebootLog(ICollectDeviceRebootLogListener listener) {
        // Returns whatever DeviceLogTool reports when starting the collection.
        return DeviceLogTool.startCollectDeviceRebootLog(listener);
    }

    public int setDisConnect() {
        return 1;
    }

    /**
     * 获取SDK版本
     *
     * @return
     */
    public static String getSDKVersion() {
        return ExportJarFileConfig.getSDKVersion();
    }

    //////////////////////////////////obtain device sumary soft\hard info///////////////////////
    public static void getDeviceSummarySoftVersionInfo() {
        // Static request sent straight to the native engine with no connection check, and its code
        // is dropped.
        Protocol.getInstance().SysEvtSet(ProtocolEvt.EVT_BASE_APP_GET.toIndex(), ProtocolEvt.GET_VERSION_INFO.toIndex(), 0, 0);
    }

    /**
     * 翻译old 的 A-GPS文件
     *
     * @param messageFilePath
     * @param listener
     */
    public static void startTranslateAgpsFile(String messageFilePath, AGpsFileTranslateManager.IAGpsTranslateStateListener listener) {
        // Translation runs in the shared AGpsFileTranslateManager and reports through the
        // listener.
        AGpsFileTranslateManager.getManager().start(messageFilePath, listener);
    }

    public void setMenstrual(Menstrual menstrual) {

        // Saved locally and then sent with no connection check; the write code is dropped. The
        // three setters below follow the same order.
        BleSharedPreferences.getInstance().saveMenstruation(menstrual);
        writeJsonData(menstrual, ProtocolEvt.JSON_SET_MENSTRUATION);
    }

    public void setMenstrualRemind(MenstrualRemind remind) {
        // Saved, then sent without a connection check.
        BleSharedPreferences.getInstance().saveMenstruationRemind(remind);
        writeJsonData(remind, ProtocolEvt.JSON_SET_MENSTRUATION_REMIND);
    }

    public void setCalorieAndDistanceGoal(CalorieAndDistanceGoal goal) {

        // Saved, then sent without a connection check.
        BleSharedPreferences.getInstance().saveCalorieAndDistanceGoal(goal);
        writeJsonData(goal, ProtocolEvt.JSON_SET_CALORIE_DISTANCE_GOAL);
    }

    public void setSportModeSortInfo(SportModeSort sort) {
        // Saved, then sent without a connection check.
        BleSharedPreferences.getInstance().saveSportModeSort(sort);
        writeJsonData(sort, ProtocolEvt.JSON_SET_SPORT_MODE_SORT);
    }

}
