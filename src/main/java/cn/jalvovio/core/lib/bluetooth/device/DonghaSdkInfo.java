/*
 * Adapts a health-tracking device SDK, reached through the shared ProtocolUtils singleton, to the
 * app's DeviceInfo interface for scanning, connecting, binding and reading health records.
 * Scanning and connecting are forwarded to the SDK, whose connection events come back through
 * appBleListener and are passed to the MMBleGattCallback given to connectDevice. After service
 * discovery, mainHandler drives a timed chain: an unbound device is bound, and on bind success
 * gets config sync, user info and then health sync, while an already bound device goes straight to
 * health sync. Sport, heart-rate and sleep records dated today are turned into JSON strings and
 * handed to the IDeviceCallback most recently passed to one of the read, write or notification
 * overrides. setDevice must run before connectDevice, because connecting uses the stored MAC.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jalvovio.core.lib.MiaoCoreApplication;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.facebook.stetho.Stetho;
import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.entity.ConnParamReply;
import com.solmeza.multi.entity.ControlGpsReply;
import com.solmeza.multi.entity.DeviceChangedPara;
import com.solmeza.multi.entity.GPSInfo;
import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.GpsHotStartParam;
import com.solmeza.multi.entity.GpsStatus;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DeviceSummarySoftVersionInfo;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BleScanTool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DonghaSdkInfo extends DeviceInfo {
    private final String TAG = DonghaSdkInfo.class.getSimpleName();
    /**
     * Local copies of the device name and MAC, written together with the base class values by
     * setDeviceName and setDeviceMac; connectDevice reads deviceMac, so it must hold the target
     * before a connect.
     */
    private String deviceName = "";
    private String deviceMac = "";

    /**
     * Connection listener from connectDevice; appBleListener forwards connect, service and failure
     * events to it and skips them while it is null, for example before the first connect.
     */
    private MMBleGattCallback callback;
    /**
     * Receiver of the parsed JSON records; it stays null until one of the read, write,
     * notification or onServicesDiscovered overrides runs, and while it is null each parsed record
     * is discarded.
     */
    private IDeviceCallback mIDeviceCallback;
    /**
     * Kept from the latest scanBluetooth or connectDevice call; the scan callbacks inside
     * scanBluetooth use their captured final parameter, which shadows this field, not the field
     * itself.
     */
    private IScanCallback mIScanCallback;

    /**
     * Message codes for mainHandler, one per step of the post-connect chain: bind, send user info,
     * start health sync.
     */
    private final int BINDDEVICE = 10;
    private final int SETUSERINFO = 11;
    private final int GETLIVEDATA = 12;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public DonghaSdkInfo(Context mContext) {
        this(mContext, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public DonghaSdkInfo(Context mContext, MMBluetooth bluetooth) {
        super(mContext, bluetooth);
        this.mContext = mContext;
        BleManager.getInstance();
        // The SDK and Stetho are initialised once per process, guarded by the static flag.
        // Listeners are still registered on the shared ProtocolUtils instance by every new
        // DonghaSdkInfo. Stetho, which opens the app's databases and preferences to inspection,
        // runs only in the SDK's test environment.
        if (!BleManager.initDongHa) {
            // Passing the application context ties the SDK's stored context to the process rather
            // than to whatever context the caller supplied.
            ProtocolUtils.getInstance().init(mContext.getApplicationContext(), true);
            if (!MiaoCoreApplication.isReal) {
                Stetho.initializeWithDefaults(mContext.getApplicationContext());
            }
            BleManager.getInstance();
            BleManager.initDongHa = true;
        }

        // Field initializers have already run, so these calls copy the fields' initial values into
        // the base class; real values arrive later through setDevice.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        BleLog.e(TAG, "DonghaSdkInfo   " + deviceName);
        // This is the only place initListener runs; closeBluetoothGatt calls clearListener and
        // nothing in this class registers the listeners again.
        initListener();
    }

    /**
     * The four listeners are instance fields with initializers, which run before any constructor
     * body code, so none of them is null when the constructor calls this.
     */
    private void initListener() {
        ProtocolUtils.getInstance().setIBindCodeCallBack(mIBindCodeCallBack);
        ProtocolUtils.getInstance().setISynConfigCallBack(mISynConfigCallBack);
        ProtocolUtils.getInstance().setBleListener(appBleListener);
        ProtocolUtils.getInstance().setProtocalCallBack(mBaseCallBack);
        BleLog.e(TAG, "initListener   ");
    }

    @Override
    public void closeBluetoothGatt() {
        // Tears down the SDK session: disconnect, reset the flag on the SDK's own BleManager
        // (fully qualified to tell it apart from the app's BleManager), drop the stored bond and
        // remove the listeners.
        ProtocolUtils.getInstance().setUnConnect();
        com.solmeza.multi.ble.BleManager.getInstance().unConnect=false;
        ProtocolUtils.getInstance().clearBondInfo();
        ProtocolUtils.getInstance().clearListener();

    }

    @Override
    public void setDevice(String name, String mac) {
        // The pair goes to the base class first, then into this class's fields through the
        // overridden setters, which write to the base class once more.
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);

    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final IScanCallback mIScanCallback, long delay) {
        // The result map is cleared before each scan, so entries from an earlier scan never carry
        // over.
        this.mIScanCallback = mIScanCallback;
        mScanDeviceLists.clear();
        BleLog.e(TAG, "scanBluetooth   ");
        ProtocolUtils.getInstance().setScanDeviceListener(new BleScanTool.ScanDeviceListener() {

            @Override
            public void onFind(BleDevice device) {
                BleLog.e(TAG, "onSearchOneDevice,name:" + device.mDeviceName + " mac:" + device.mDeviceAddress);
                String name = device.mDeviceName;
                // Devices whose name contains "voactive" are left out of the results; a null name
                // passes this check and is kept.
                if (name != null && name.contains("voactive")) {
                    return;
                }

                String mac = device.mDeviceAddress;

                // Each entry holds a null device plus the name and MAC as plain strings.
                HashMap map = new HashMap<>();
                map.put("device", null);
                map.put("name", name);
                map.put("mac", mac);
                // Entries are keyed by "name:mac", so repeat sightings are skipped and the scan
                // callback fires once per new device, each time with the whole map; a null name
                // yields a key starting with "null:", since string concatenation turns null into
                // "null".
                if (!mScanDeviceLists.containsKey(name + ":" + mac)) {
                    mScanDeviceLists.put(name + ":" + mac, map);
                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reports the full map again without adding to it.
                if (mIScanCallback != null) {
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        });

        // Scanning starts at once and the Runnable below stops it after delay milliseconds, then
        // reports the map one more time, so the same map may be reported both from onFinish and
        // from this timer.
        ProtocolUtils.getInstance().scanDevices(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProtocolUtils.getInstance().scanDevices(false);
                if (mIScanCallback != null) {
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        }, delay);
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, final IScanCallback mIScanCallback, Activity activity, View rootView) {
        // Results do not come back from this call: the SDK reports them through appBleListener,
        // which forwards them to the callback stored here.
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;

        ProtocolUtils.getInstance().connect(deviceMac);
        BleLog.e(TAG, " connectDevice finisg== " + deviceMac);

    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs this object, and that thread must have a looper. It runs the timed
     * post-connect steps and the scan stop timer.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BINDDEVICE:
                    // Asks the device to bind; the outcome arrives in mIBindCodeCallBack.
                    ProtocolUtils.getInstance().setBind();
                    break;
                case SETUSERINFO:
                    BleLog.e(TAG, "SETUSERINFO   ");
                    // Weight and height come from the base class's personBean; the other arguments
                    // are fixed literals passed as they stand. Health sync is queued 8 s after
                    // this step.
                    ProtocolUtils.getInstance().setUserinfo("11ab", 1990, 1, 1, personBean.getWeight(), personBean.getHeight(), 0);
                    mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 8000);
                    break;
                case GETLIVEDATA:
                    BleLog.e(TAG, "GETLIVEDATA   ");
                    // Last step of the chain; nothing further is queued from here.
                    ProtocolUtils.getInstance().StartSyncHealthData();
                    break;
            }
        }
    };

    private AppBleListener appBleListener = new AppBleListener() {
        @Override
        public void onBlueToothError(int errorCode) {
            BleLog.e(TAG, "onBlueToothError  == " + errorCode);
            // Error, disconnect and timeout all end in the same onConnectFailure(null) call, so
            // the listener cannot tell them apart.
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onInDfuMode(BleDevice dev) {

        }

        @Override
        public void onBLEConnecting(String deviceName) {
            BleLog.e(TAG, "onBLEConnecting  == " + deviceMac);
        }

        @Override
        public void onBLEConnected(BluetoothGatt gatt) {
            BleLog.e(TAG, "onBLEConnected  == " + deviceMac);
            if (callback != null) {
                // The SDK's connected event is forwarded as onServicesDiscovered(null, 3), while
                // the SDK's service-discovery event below is forwarded as onConnectSuccess(null,
                // 2).
                callback.onServicesDiscovered(null, 3);
            }
        }

        @Override
        public void onServiceDiscover(BluetoothGatt gatt, int status) {
            BleLog.e(TAG, "onServiceDiscover  == " + status);
            if (callback != null) {
                callback.onConnectSuccess(null, 2);
            }
            // The persisted bind flag picks the path: an unbound device gets BINDDEVICE after 3 s,
            // a bound one skips binding and user info and gets GETLIVEDATA after 3 s. The status
            // argument is only logged.
            if (!BleSharedPreferences.getInstance().getIsBind()) {
                mainHandler.sendEmptyMessageDelayed(BINDDEVICE, 3000);
            } else {
                mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 3000);
            }

        }

        @Override
        public void onBLEDisConnected(String deviceName) {
            BleLog.e(TAG, "onBLEDisConnected  == " + deviceName);
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onBLEConnectTimeOut() {
            BleLog.e(TAG, "onBLEConnectTimeOut  == " + deviceMac);
            if (callback != null) {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onDataSendTimeOut(byte[] sendData) {
            // A send timeout is only logged; nothing is retried or reported to the callbacks.
            BleLog.e(TAG, "onDataSendTimeOut  == " + deviceMac);
        }

    };

    /**
     * Builds today's date as month-day with no padding and no year; Calendar.MONTH counts from
     * zero, so MONTH 2 with DATE 7 gives "3-7". The protocol callbacks compare it as text with a
     * record's month and day formatted the same way.
     */
    private String getTodayTime() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        if (month == 12) {
            month = 0;
        } else {
            month = month + 1;
        }
        return String.valueOf(month) + "-" + String.valueOf(day);
    }

    private IBindCodeCallBack mIBindCodeCallBack = new IBindCodeCallBack() {
        @Override
        public void bindSuccess() {
            // Bind mode 1 is set here and set back to 0 by onSysEvt on BIND_CMD_REMOVE. User info
            // follows 15 s after this, then health sync 8 s after that, 23 s in all.
            ProtocolUtils.getInstance().setBindMode(1);
            ProtocolUtils.getInstance().StartSyncConfigInfo();
            mainHandler.sendEmptyMessageDelayed(SETUSERINFO, 15000);
        }

        @Override
        public void bindAuth() {
            // Neither bindAuth nor bindFail schedules anything, so after either one the chain
            // stops and health sync is not started.
            BleLog.e(TAG, "bindAuth  == ");
        }

        @Override
        public void bindFail() {
            BleLog.e(TAG, "bindFail  == ");
        }
    };

    private ISynConfigCallBack mISynConfigCallBack = new ISynConfigCallBack() {

        @Override
        public void synConfig() {

        }
    };

    /**
     * Only sport, heart-rate and sleep reports produce JSON here, and only the bind-removal system
     * event changes state; the other reports are logged or ignored.
     */
    protected ProtocalCallBack mBaseCallBack = new ProtocalCallBack() {

        @Override
        public void onHealthSport(HealthSport healthSport, HealthSportAndItems healthSportItems) {
            BleLog.e(TAG, "healthSport  == " + healthSport);
            // A null summary, or one whose month-day text differs from today's, is dropped before
            // any JSON is built.
            if (healthSport == null) {
                return;
            }
            String timeToday = getTodayTime();
            BleLog.e(TAG, "timeToday  == " + timeToday);
            String time = String.valueOf(healthSport.getMonth()) + "-" + String.valueOf(healthSport.getDay());
            BleLog.e(TAG, "time  == " + time);
            if (!timeToday.equals(time)) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                // deviceType tells the receiver which record this is: 1 here, 8 for heart rate and
                // 2 for sleep. Steps, calories and distance are sent as the device gives them,
                // with no unit change.
                jsonObject.put("deviceType", 1);
                jsonObject.put("step", healthSport.getTotalStepCount());
                jsonObject.put("calorie", healthSport.getTotalCalory());
                jsonObject.put("dist", healthSport.getTotalDistance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
            }


        }

        @Override
        public void onHealthHeartRate(HealthHeartRate healthHeartRate, HealthHeartRateAndItems healthHeartRateItems) {
            BleLog.e(TAG, "healthHeartRate  == " + healthHeartRate);
            // Live data is requested on every heart-rate report, before the null and date checks,
            // so it is requested even when the record is then dropped.
            ProtocolUtils.getInstance().getLiveData();
            if (healthHeartRate == null) {
                return;
            }

            String timeToday = getTodayTime();
            String time = String.valueOf(healthHeartRate.getMonth()) + "-" + String.valueOf(healthHeartRate.getDay());
            if (!timeToday.equals(time)) {
                return;
            }
            try {
                // The silent heart value is sent as HeartRate; the per-item details in
                // healthHeartRateItems are not read.
                int heart = healthHeartRate.getSilentHeart();
                BleLog.e(TAG, "测试心率返回  " + heart);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceType", 8);
                jsonObject.put("HeartRate", heart);
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onBloodPressed(HealthBloodPressed healthBloodPressed, HealthBloodPressedAndItems healthBloodPressedItems) {
            // Blood pressure reports are only logged.
            BleLog.e(TAG, "onBloodPressed  == " + healthBloodPressed);
        }

        // Overrides with empty bodies here and further down leave those reports unhandled; among
        // the rest, onLiveData only logs, onSysEvt handles bind removal and onSleepData builds the
        // sleep JSON.
        @Override
        public void healthData(byte[] healthData) {

        }

        @Override
        public void getFitnessData(FitnessData fitnessData) {

        }

        @Override
        public void onMacAddr(byte[] mac) {

        }

        @Override
        public void onLiveData(RealTimeHealthData realTimeHealthData) {
            BleLog.e(TAG, "realTimeHealthData  == " + realTimeHealthData);
        }

        @Override
        public void onSysEvt(int evtBase, int evt_type, int device_Id, int value) {
            BleLog.e(TAG, "evt_type  == " + evt_type + "  evt_base===" + evtBase);
            // The event is looked up by evt_type alone; evtBase is only logged, and device_Id and
            // value are not read.
            ProtocolEvt pe = ProtocolEvt.valueOf(evt_type);
            switch (pe) {
                case BIND_CMD_REMOVE:
                    BleLog.e(TAG, "BIND_CMD_REMOVE  == " + evt_type);
                    // Bind removal reported by the device resets bind mode to 0, undoing the
                    // setBindMode(1) from bindSuccess.
                    ProtocolUtils.getInstance().setBindMode(0);
                    break;
            }
        }

        @Override
        public void onSleepData(healthSleep healthSleep, healthSleepAndItems healthSleepItems) {
            BleLog.e(TAG, "healthSleep  == " + healthSleep);
            // Same filtering as for sport: a null record or one not dated today produces nothing.
            if (healthSleep == null) {
                return;
            }

            if (getTodayTime().equals(String.valueOf(healthSleep.getMonth()) + "-" + String.valueOf(healthSleep.getDay()))) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("deviceType", 2);
                    // All durations are sent in seconds, converted from minutes by the factor 60.
                    // effectDuration is deep plus light sleep and takeOff is the rest of the
                    // total: with deep 120, light 240 and total 400 minutes this gives deepSleep
                    // 7200, lightSleep 14400, effectDuration 21600, duration 24000 and takeOff
                    // 2400.
                    jsonObject.put("deepSleep", healthSleep.getDeepSleepMinutes() * 60);
                    jsonObject.put("lightSleep", healthSleep.getLightSleepMinutes() * 60);
                    jsonObject.put("effectDuration", healthSleep.getDeepSleepMinutes() * 60 + healthSleep.getLightSleepMinutes() * 60);
                    jsonObject.put("duration", healthSleep.getTotalSleepMinutes() * 60);
                    jsonObject.put("takeOff", healthSleep.getTotalSleepMinutes() * 60 - (healthSleep.getDeepSleepMinutes() * 60
                            + healthSleep.getLightSleepMinutes() * 60));

                    // Local midnight of the current day in the default time zone. For UTC+8 that
                    // lands at 16:00 UTC of the previous day. Daylight saving is taken into account.
                    Calendar midnight = Calendar.getInstance();
                    midnight.set(Calendar.HOUR_OF_DAY, 0);
                    midnight.set(Calendar.MINUTE, 0);
                    midnight.set(Calendar.SECOND, 0);
                    midnight.set(Calendar.MILLISECOND, 0);
                    long nowStartTime = midnight.getTimeInMillis();
                    // end is the sleep end time of day added to today's local midnight, in
                    // milliseconds: an end at 7:30 gives (30 + 7 * 60) * 60 * 1000 = 27,000,000 ms
                    // after midnight.
                    long end = nowStartTime + (healthSleep.getSleepEndedTimeM() + healthSleep.getSleepEndedTimeH() * 60) * 60 * 1000;

                    // start_at counts the total sleep back from end: 400 minutes before 7:30 is
                    // 00:50, while a total longer than the time since midnight, such as 600
                    // minutes, puts the start on the previous evening at 21:30.
                    jsonObject.put("start_at", end - healthSleep.getTotalSleepMinutes() * 60 * 1000);
                    jsonObject.put("end_at", end);
                    BleLog.e(TAG, "healthSleep.getSleepEndedTimeM()  == " + healthSleep.getSleepEndedTimeM());
                    BleLog.e(TAG, "healthSleep.getSleepEndedTimeH()  == " + healthSleep.getSleepEndedTimeH());
                    BleLog.e(TAG, "healthSleep.getSleepEndedTimeH()  == " + healthSleep.getTotalSleepMinutes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As in the other handlers, with no receiver set the built record is discarded.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }

            } else {
                return;
            }

        }

        @Override
        public void onSensorData(byte[] sensordata) {

        }

        @Override
        public void onSetConnParam(ConnParamReply data) {

        }

        @Override
        public void onDeviceParaChanged(DeviceChangedPara data) {

        }

        @Override
        public void onDeviceInfo(BasicInfos basicInfos) {

        }

        @Override
        public void onGetGpsInfo(GPSInfo gpsInfo) {

        }

        @Override
        public void onGetGpsStatus(GpsStatus data) {

        }

        @Override
        public void onSyncGpsProgress(int progress) {

        }

        @Override
        public void syncGpsFinish() {

        }

        @Override
        public void onGps(HealthGps healthGps, List<HealthGpsItem> healthGpsItems) {

        }

        @Override
        public void onSwitchDataBleStart(SwitchDataBleStart data, int type) {

        }

        @Override
        public void onSwitchDataBleIng(SwitchDataBleIng data, int type) {

        }

        @Override
        public void onSwitchDataBlePause(SwitchDataBlePause data, int type) {

        }

        @Override
        public void onSwitchDataBleRestore(SwitchDataBleRestore data, int type) {

        }

        @Override
        public void onSwitchDataBleEnd(SwitchDataBleEnd data, int type) {

        }

        @Override
        public void onSwitchDataAppStart(SwitchDataAppStartReply reply, int type) {

        }

        @Override
        public void onSwitchDataAppIng(SwitchDataAppIngReply reply, int type) {

        }

        @Override
        public void onSwitchDataAppPause(SwitchDataAppPauseReply reply, int type) {

        }

        @Override
        public void onSwitchDataAppRestore(SwitchDataAppRestoreReply reply, int type) {

        }

        @Override
        public void onSwitchDataAppEnd(SwitchDataAppEndReply reply, int type) {

        }

        @Override
        public void onSwitchDataAppBlePause(SwitchDataAppBlePause data, int result) {

        }

        @Override
        public void onSwitchDataAppBleRestore(SwitchDataAppBleRestore data, int result) {

        }

        @Override
        public void onSwitchDataAppBleEnd(SwitchDataAppBleEnd data, int result) {

        }

        @Override
        public void onWriteDataToBle(byte[] data) {

        }

        @Override
        public void onHrSensorParam(HrSensorParam data) {

        }

        @Override
        public void onGsensorParam(GsensorParam data) {

        }

        @Override
        public void onLogData(byte[] data, boolean isLast) {

        }

        @Override
        public void onControlGps(ControlGpsReply data) {

        }

        @Override
        public void onGetHotStartGpsPara(GpsHotStartParam data) {

        }

        @Override
        public void onSetHotStartGpsPara(boolean isSetSuccess) {

        }

        @Override
        public void onActivityData(SportData sportData, int currentSportType) {

        }

        @Override
        public void bloodPressedMeasureReply(BPMeasureReply data) {

        }

        @Override
        public void bloodPressedCalibration(BPCalibrationReply data) {

        }

        @Override
        public void setMaxHeartRateEarlyWarningReply() {

        }

        @Override
        public void setHandModeReply(boolean isSuccess) {

        }

        @Override
        public void setUserInfoReply(boolean isSuccess) {

        }

        @Override
        public void setClockReply(boolean isSuccess) {

        }

        @Override
        public void setSportGoalReply(boolean isSuccess) {

        }

        @Override
        public void setCustomAntiLostSwitchReply(boolean isSuccess) {

        }

        @Override
        public void setCustomAntiLostParaReply(int position, boolean isSuccess) {

        }

        @Override
        public void setUpHandGestrueReply(boolean isSuccess) {

        }

        @Override
        public void setMusicOnoffReply(boolean isSuccess) {

        }

        @Override
        public void getMacAddressReply(boolean isOpenHr) {

        }

        @Override
        public void getDeviceSummarySoftInfo(DeviceSummarySoftVersionInfo deviceSummarySoftVersionInfo) {

        }

        @Override
        public void onFuncTable(FunctionInfos functionInfos) {

        }
    };

    /**
     * Logs activity sync progress; on completion it posts to mainHandler, so the day queries run
     * on that handler's thread.
     */
    private IActivityCallBack mActivityCallBack = new IActivityCallBack() {

        @Override
        public void syncActivityProcessBarReply(int currentProcess) {
            BleLog.e(TAG, "syncActivityProcessBarReply  == " + currentProcess);
        }

        @Override
        public void syncActivityDataCompleteReply() {
            BleLog.e(TAG, "syncActivityDataCompleteReply  post== ");
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    // The month is made one-based the same way as in getTodayTime, so MONTH 2 and
                    // DATE 7 query month 3, day 7 of the current year.
                    if (month == 12) {
                        month = 0;
                    } else {
                        month = month + 1;
                    }
                    ProtocolUtils.getInstance().getHealthSleepByDay(year, month, day);
                    ProtocolUtils.getInstance().getHealthSportByDay(year, month, day);
                }
            });
        }

        @Override
        public void syncingActivityDataReply(SportData sportData) {
            BleLog.e(TAG, "syncingActivityDataReply  == " + sportData);
        }

        @Override
        public void syncActivityDataTimeOutReply() {
            BleLog.e(TAG, "syncActivityDataTimeOutReply  == ");
        }

        @Override
        public void getActivityCountReply(GetActivityCount data) {
            BleLog.e(TAG, "getActivityCountReply  == " + data);
        }
    };


    /**
     * Each of the seven overrides from here to enableNotificationOfDescriptor only stores the
     * callback that receives the parsed JSON records; no data argument is sent to the device, and
     * the latest call replaces any earlier callback.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    /**
     * Only logs; the timer posted in scanBluetooth is what stops the SDK scan.
     */
    @Override
    public void stopScanBluetooth() {
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    /**
     * Returns null for every input; parsed records reach the caller through
     * IDeviceCallback.onParseCallback instead.
     */
    @Override
    public String parse(int type, String data) {
        return null;
    }

}
