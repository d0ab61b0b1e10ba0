/*
 * Connects the app's DeviceInfo contract to a wearable protocol library that is reached through
 * the ProtocolUtils singleton. The constructor sets up the library once per process and registers
 * listeners on it. scanBluetooth and connectDevice start discovery and connection, and library
 * events report connection state back through the MMBleGattCallback that connectDevice saved.
 * After service discovery, a chain of delayed messages on mainHandler binds the device, sends user
 * info and starts health-data sync. Sport, heart-rate and sleep records dated today become JSON
 * strings handed to the IDeviceCallback stored by the last data-access override.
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

/**
 * Each constructed instance registers its own listener objects on the shared ProtocolUtils
 * singleton through initListener. The library setup before that runs only for the first instance
 * in the process.
 */
public class DonghaPomSdkInfo extends DeviceInfo
{

    private final String TAG = DonghaPomSdkInfo.class.getSimpleName();

    /**
     * Local copies of the name and MAC, kept in step with the superclass by the overridden
     * setters. connectDevice reads deviceMac when no bond is stored, so setDevice must run before
     * connecting to a new device.
     */
    private String deviceName = "";
    private String deviceMac = "";

    /**
     * Saved by scanBluetooth and connectDevice. The scan listener reports through the scanCallback
     * parameter it captures instead of through this field.
     */
    private IScanCallback mIScanCallback;

    /**
     * Message codes handled by mainHandler. BINDDEVICE calls setBind, SETUSERINFO sends user info
     * and queues GETLIVEDATA, and GETLIVEDATA starts health sync.
     */
    private final int BINDDEVICE=10;
    private final int SETUSERINFO=11;
    private final int GETLIVEDATA=12;

    /**
     * Target for the health JSON built in mBaseCallBack. Every data-access override at the end of
     * the class replaces it. While it is null, parsed results are built but dropped.
     */
    private IDeviceCallback mIDeviceCallback;

    /**
     * Connection listener set by connectDevice. Each AppBleListener event that reports state to
     * the app checks it for null first, so events before connectDevice are only logged.
     */
    private MMBleGattCallback callback;



    /**
     * Delegates with a null MMBluetooth.
     */
    public DonghaPomSdkInfo(Context context)
    {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public DonghaPomSdkInfo(Context context, MMBluetooth mmBluetooth)
    {
        super(context, mmBluetooth);

        mContext = context;
        BleManager.getInstance();
        // The SDK and Stetho are set up once per process, and the static flag stops later
        // instances from initialising them again. Stetho, which opens the app's databases and
        // preferences to inspection, runs only in the SDK's test environment.
        if( !BleManager.initDongHa) {
            ProtocolUtils.getInstance().init(context.getApplicationContext(), true);
            if (!MiaoCoreApplication.isReal) {
                Stetho.initializeWithDefaults(context.getApplicationContext());
            }
            BleManager.getInstance();
            BleManager.initDongHa = true;
        }
        // Field initialisers have already run at this point, so these calls pass the empty-string
        // defaults. The superclass sees empty values until setDevice is called.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        BleLog.e(TAG, "DonghaSdkInfo   " + deviceName);
        // Runs on every construction, including when the one-time library setup above was skipped,
        // so each instance installs its own listeners.
        initListener();

    }

    /**
     * Routes bind, config-sync, connection and protocol events from the library into the anonymous
     * listener fields declared below.
     */
    private void initListener()
    {
        ProtocolUtils.getInstance().setIBindCodeCallBack(mIBindCodeCallBack);
        ProtocolUtils.getInstance().setISynConfigCallBack(mISynConfigCallBack);
        ProtocolUtils.getInstance().setBleListener(appBleListener);
        ProtocolUtils.getInstance().setProtocalCallBack(mBaseCallBack);
        BleLog.e(TAG, "initListener   " );
    }

    /**
     * Passes the values to the superclass and then through the overridden setters, so both the
     * superclass and the local copies hold the new name and MAC.
     */
    @Override
    public void setDevice(final String name, final String mac)
    {
        super.setDevice(name, mac);

        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);

        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceName(String name)
    {
        super.setDeviceName(name);
        this.deviceName = name;
    }

    @Override
    public void setDeviceMac(String mac)
    {
        super.setDeviceMac(mac);
        this.deviceMac = mac;
    }

    /**
     * Disconnects through the library and clears the library's unConnect flag. connectDevice sets
     * that flag to true when it reconnects a bound device.
     */
    @Override
    public void closeBluetoothGatt()
    {
        ProtocolUtils.getInstance().setUnConnect();
        com.solmeza.multi.ble.BleManager.getInstance().unConnect =false;
    }

    /**
     * Starts a library scan and stops it after timeout milliseconds through mainHandler. The whole
     * map is handed to scanCallback on each newly seen device, on the library's finish event and
     * again on timeout, so callers must accept repeated reports of the same map.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final IScanCallback scanCallback, long timeout)
    {
        mIScanCallback = scanCallback;
        // Clearing first means each scan reports only the devices found in this run.
        mScanDeviceLists.clear();
        ProtocolUtils.getInstance().setScanDeviceListener(new BleScanTool.ScanDeviceListener()
        {
            @Override
            public void onFind(BleDevice bleDevice)
            {

                BleLog.e(TAG, "onSearchOneDevice,name:" + bleDevice.mDeviceName + " mac:" + bleDevice.mDeviceAddress);

                String name = bleDevice.mDeviceName;
                // Devices whose name contains "voactive" are skipped entirely. A null name passes
                // this check and becomes the text "null" in the key below.
                if (name != null && name.contains("voactive"))
                {
                    return;
                }
                String mac = bleDevice.mDeviceAddress;
                // Each entry is a raw HashMap with the keys device, which is always null here,
                // name and mac.
                HashMap map = new HashMap();
                map.put("device", null);
                map.put("name", name);
                map.put("mac", mac);

                // The key joins name and MAC with a colon, for example "Band:AA:BB:CC:DD:EE:FF".
                // The same device reported twice triggers only one callback, but one MAC
                // advertised under two names gets two entries.
                if (!mScanDeviceLists.containsKey(name + ":" + mac))
                {
                    mScanDeviceLists.put(name + ":" + mac, map);
                    if (null != scanCallback)
                    {
                        scanCallback.onScanResult(mScanDeviceLists);
                    }
                }


            }

            @Override
            public void onFinish()
            {
                // Reports the full map even when nothing new was found since the last callback.
                if (null != scanCallback)
                {
                    scanCallback.onScanResult(mScanDeviceLists);
                }

            }
        });
        ProtocolUtils.getInstance().scanDevices(true);

        // The timeout runnable fires even if the library already reported onFinish, so it stops
        // scanning and reports once more.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ProtocolUtils.getInstance().scanDevices(false);
                if (null != scanCallback)
                {
                    scanCallback.onScanResult(mScanDeviceLists);
                }
            }
        }, timeout);
    }

    /**
     * Only logs. Stopping the scan is left to the delayed runnable posted by scanBluetooth.
     */
    @Override
    public void stopScanBluetooth()
    {
        BleLog.e(TAG, "stopScanBluetooth 1 ");

    }

    /**
     * Stores both callbacks and then chooses a path from the stored bind flag. A bound device is
     * reconnected by the library without a MAC, and unConnect is set to true. Otherwise a fresh
     * connection is made to deviceMac. The activity and popView arguments are not used.
     */
    @Override
    public void connectDevice(final MMBleGattCallback connGattCallback, IScanCallback scanCallback, Activity activity, final View popView)
    {

        callback=connGattCallback;
        mIScanCallback =scanCallback;
        if(BleSharedPreferences.getInstance().getIsBind())
        {
            ProtocolUtils.getInstance().reConnect();
            com.solmeza.multi.ble.BleManager.getInstance().unConnect = true;
        }
        else
        {
            ProtocolUtils.getInstance().connect(deviceMac);

        }

    }

    /**
     * Always returns null whatever the type and value.
     */
    @Override
    public String parse(int type, String value)
    {
        String result = null;

        return result;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object. The chain runs in one of two ways: onServiceDiscover leads to
     * BINDDEVICE or GETLIVEDATA after 3 s, or bindSuccess leads to SETUSERINFO after 15 s and then
     * GETLIVEDATA after 8 s more.
     */
    private Handler mainHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BINDDEVICE:
                    // Asks the library to bind. The chain continues only if the library later
                    // calls bindSuccess in mIBindCodeCallBack.
                    ProtocolUtils.getInstance().setBind();
                    break;

                case SETUSERINFO:
                    BleLog.e(TAG, "SETUSERINFO   " );
                    // Reads weight and height from the superclass's personBean, which therefore
                    // must be set before this message runs. The other arguments are fixed.
                    ProtocolUtils.getInstance().setUserinfo("11aa", 1990, 1, 1, personBean.getWeight(), personBean.getHeight(), 0);
                    // Health sync starts 8000 ms after the user info is sent, giving the device
                    // time to apply it.
                    mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 8000);
                    break;
                case GETLIVEDATA:
                    BleLog.e(TAG, "GETLIVEDATA   " );
                    ProtocolUtils.getInstance().StartSyncHealthData();
                    break;

                default:
                    break;
            }

        }

        ;
    };

    /**
     * Maps library connection events onto MMBleGattCallback. Errors, disconnects and connect
     * timeouts become onConnectFailure(null), onBLEConnected becomes onServicesDiscovered(null,
     * 3), and onServiceDiscover becomes onConnectSuccess(null, 2). No GATT object is forwarded.
     */
    private AppBleListener appBleListener =new AppBleListener() {
        @Override
        public void onBlueToothError(int evtid) {
            BleLog.e(TAG,"onBlueToothError  == "+  evtid);
            if (null != callback)
            {
                callback.onConnectFailure(null);
            }
        }

        @Override
        public void onBLEConnecting(String deviceName) {
            // Logs deviceMac rather than the deviceName parameter.
            BleLog.e(TAG,"onBLEConnecting  == "+ deviceMac);

        }

        @Override
        public void onBLEConnected(BluetoothGatt gatt) {
            BleLog.e(TAG,"onBLEConnected  == "+ deviceMac);

            if (null != callback)
            {
                callback.onServicesDiscovered(null, 3);
            }
        }

        @Override
        public void onServiceDiscover(BluetoothGatt gatt, int status) {
            BleLog.e(TAG,"onServiceDiscover  == "+ status);

            if (null != callback)
            {
                callback.onConnectSuccess(null, 2);
            }
            // The stored bind flag decides the next step, 3000 ms after discovery. An unbound
            // device is bound first and reaches data sync through bindSuccess, while a bound
            // device goes straight to health sync.
            if(!BleSharedPreferences.getInstance().getIsBind())
            {
                mainHandler.sendEmptyMessageDelayed(BINDDEVICE, 3000);
            }else
            {
                mainHandler.sendEmptyMessageDelayed(GETLIVEDATA, 3000);
            }





        }

        @Override
        public void onBLEDisConnected(String deviceAddress) {
            BleLog.e(TAG,"onBLEDisConnected  == "+ deviceAddress);
            if (null != callback)
            {
                callback.onConnectFailure(null);
            }

        }

        @Override
        public void onBLEConnectTimeOut() {
            BleLog.e(TAG,"onBLEConnectTimeOut  == "+  deviceMac);
            if (null != callback)
            {
                callback.onConnectFailure(null);
            }

        }

        // Only logs. A timed-out command is not reported to either callback.
        @Override
        public void onDataSendTimeOut(byte[] command) {
            BleLog.e(TAG,"onDataSendTimeOut  == "+  deviceMac);
        }

        @Override
        public void onInDfuMode(BleDevice bleDevice) {

        }
    };

    //同步配置回调
    private ISynConfigCallBack mISynConfigCallBack = new ISynConfigCallBack()
    {
        @Override
        public void synConfig()
        {
            // Only logs. Nothing waits on config sync, because the user-info step is timed from
            // bindSuccess instead.
            BleLog.e(TAG,"synConfig  =sex= " + 0);

        }
    };



    //活动数据同步回调
    private IActivityCallBack mActivityCallBack = new IActivityCallBack()
    {
        @Override
        public void syncActivityProcessBarReply(int process)
        {
            BleLog.e(TAG,"syncActivityProcessBarReply  == "+  process);

        }

        @Override
        public void syncingActivityDataReply(SportData sportData)
        {
            BleLog.e(TAG,"syncingActivityDataReply  == "+  sportData);
        }

        // Posts to mainHandler and reads today's sleep and sport records from the library by date.
        // The sleep record is only logged, and the sport result is not kept.
        @Override
        public void syncActivityDataCompleteReply()
        {
            BleLog.e(TAG,"syncActivityDataCompleteReply  post== ");


            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {

                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based, so the +1 turns March (2) into 3 before the
                    // by-day queries.
                    if (month == 12) {
                        month = 0;
                    } else {
                        month = month + 1;
                    }


                    healthSleep sleep=ProtocolUtils.getInstance().getHealthSleepByDay(year,month,day);
                    BleLog.e(TAG,"sleep size aa== "+  sleep);


                    ProtocolUtils.getInstance().getHealthSportByDay(year,month,day);

                }
            });

        }

        @Override
        public void syncActivityDataTimeOutReply()
        {
            BleLog.e(TAG,"syncActivityDataTimeOutReply  == ");

        }

        @Override
        public void getActivityCountReply(GetActivityCount getActivityCount)
        {
            BleLog.e(TAG,"getActivityCountReply  == "+  getActivityCount);
        }
    };


    //绑定设备回调
    private IBindCodeCallBack mIBindCodeCallBack =new IBindCodeCallBack() {
        // Records bind mode 1 and starts config sync. It then schedules SETUSERINFO for 15000 ms
        // later, which schedules GETLIVEDATA 8000 ms after that, so health sync begins about 23 s
        // after binding.
        @Override
        public void bindSuccess() {

            ProtocolUtils.getInstance().setBindMode(1);
            ProtocolUtils.getInstance().StartSyncConfigInfo();
            mainHandler.sendEmptyMessageDelayed(SETUSERINFO, 10000+5000);

        }

        @Override
        public void bindAuth() {
            // Only logs. The connection callback is not told about this event.
            BleLog.e(TAG,"bindAuth  == " );

        }

        @Override
        public void bindFail() {
            // Only logs. No failure is passed to the connection callback, and the message chain
            // simply stops here.
            BleLog.e(TAG,"bindFail  == " );
        }
    };


    //接口实现类
    protected ProtocalCallBack mBaseCallBack = new ProtocalCallBack() {
        @Override
        public void healthData(byte[] bytes) {

        }

        @Override
        public void onGetHotStartGpsPara(GpsHotStartParam gpsHotStartParam) {

        }

        @Override
        public void onSwitchDataBleStart(SwitchDataBleStart switchDataBleStart, int i) {

        }

        @Override
        public void onSwitchDataBleIng(SwitchDataBleIng switchDataBleIng, int i) {

        }

        @Override
        public void onSwitchDataBleEnd(SwitchDataBleEnd switchDataBleEnd, int i) {

        }

        @Override
        public void onSwitchDataBlePause(SwitchDataBlePause switchDataBlePause, int i) {

        }

        @Override
        public void onSwitchDataBleRestore(SwitchDataBleRestore switchDataBleRestore, int i) {

        }

        @Override
        public void onSwitchDataAppBleEnd(SwitchDataAppBleEnd switchDataAppBleEnd, int i) {

        }

        @Override
        public void onSwitchDataAppBlePause(SwitchDataAppBlePause switchDataAppBlePause, int i) {

        }

        @Override
        public void onSwitchDataAppBleRestore(SwitchDataAppBleRestore switchDataAppBleRestore, int i) {

        }

        @Override
        public void onSetHotStartGpsPara(boolean b) {

        }

        @Override
        public void onMacAddr(byte[] bytes) {

        }

        @Override
        public void onSwitchDataAppStart(SwitchDataAppStartReply switchDataAppStartReply, int i) {

        }

        @Override
        public void onSwitchDataAppIng(SwitchDataAppIngReply switchDataAppIngReply, int i) {

        }

        @Override
        public void onSwitchDataAppEnd(SwitchDataAppEndReply switchDataAppEndReply, int i) {

        }

        @Override
        public void onSwitchDataAppPause(SwitchDataAppPauseReply switchDataAppPauseReply, int i) {

        }

        @Override
        public void onSwitchDataAppRestore(SwitchDataAppRestoreReply switchDataAppRestoreReply, int i) {

        }

        @Override
        public void onHealthSport(HealthSport healthSport, HealthSportAndItems healthSportAndItems) {

            BleLog.e(TAG,"healthSport  == "+  healthSport);
            if(healthSport==null)return;
            String time=getTodayTime();
            String server_time=healthSport.getMonth() + "-" + healthSport.getDay();
            // Both sides are unpadded month-day strings such as "3-7". A record passes only when
            // its month and day equal today's 1-based month and day, and no year is compared.
            if(!time.equals(server_time))return;
            JSONObject jsonObject = new JSONObject();
            // If put throws, the fields added so far are still sent below, because the send sits
            // outside the try.
            try {
                jsonObject.put("deviceType",1);
                jsonObject.put("step",healthSport.getTotalStepCount());
                jsonObject.put("calorie",healthSport.getTotalCalory());
                jsonObject.put("dist",healthSport.getTotalDistance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null!= mIDeviceCallback)
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }

        @Override
        public void onHealthHeartRate(HealthHeartRate healthHeartRate, HealthHeartRateAndItems healthHeartRateAndItems) {
            BleLog.e(TAG,"healthHeartRate  == "+  healthHeartRate);
            if(healthHeartRate==null)return;

            String time=getTodayTime();
            String server_time=healthHeartRate.getMonth() + "-" + healthHeartRate.getDay();
            if(!time.equals(server_time))return;
            try {
                // Only the silent heart value is forwarded. Unlike the sport and sleep handlers,
                // the send is inside the try, so any exception skips the callback.
                int heart=healthHeartRate.getSilentHeart();
                BleLog.e(TAG,"测试心率返回  "+  heart);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceType",8);
                jsonObject.put("HeartRate",heart);
                if (null!= mIDeviceCallback)
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onControlGps(ControlGpsReply controlGpsReply) {

        }

        @Override
        public void onGetGpsStatus(GpsStatus gpsStatus) {

        }

        @Override
        public void onGetGpsInfo(GPSInfo gpsInfo) {

        }

        @Override
        public void onSyncGpsProgress(int i) {

        }

        @Override
        public void onGps(HealthGps healthGps, List<HealthGpsItem> list) {

        }

        @Override
        public void syncGpsFinish() {

        }

        @Override
        public void onSysEvt(int evtBase, int evtType, int deviceId, int value) {
            BleLog.e(TAG,"evt_type  == "+evtType+"  evt_base==="+evtBase);
            // Maps evtType to a ProtocolEvt. Only BIND_CMD_REMOVE is handled; it resets bind mode
            // to 0, the opposite of setBindMode(1) in bindSuccess.
            ProtocolEvt protocolEvt= ProtocolEvt.valueOf(evtType);
            switch (protocolEvt)
            {
                case BIND_CMD_REMOVE:
                    BleLog.e(TAG,"BIND_CMD_REMOVE  == "+  evtType);
                    ProtocolUtils.getInstance().setBindMode(0);
                    break;

            }

        }

        @Override
        public void onLiveData(RealTimeHealthData realTimeHealthData) {
            // Real-time data is only logged and never reaches mIDeviceCallback.
            BleLog.e(TAG,"realTimeHealthData  == "+  realTimeHealthData);

        }

        @Override
        public void onSensorData(byte[] bytes) {

        }

        @Override
        public void onBloodPressed(HealthBloodPressed healthBloodPressed, HealthBloodPressedAndItems healthBloodPressedAndItems) {
            BleLog.e(TAG,"onBloodPressed  == "+  healthBloodPressed);
        }

        @Override
        public void onGsensorParam(GsensorParam gsensorParam) {

        }

        @Override
        public void onHrSensorParam(HrSensorParam hrSensorParam) {

        }

        @Override
        public void onDeviceInfo(BasicInfos basicInfos) {

        }

        @Override
        public void onFuncTable(FunctionInfos functionInfos) {

        }

        @Override
        public void onSetConnParam(ConnParamReply connParamReply) {

        }

        @Override
        public void onSleepData(healthSleep sleep, healthSleepAndItems healthSleepAndItems) {
            BleLog.e(TAG,"healthSleep  == "+  sleep);

            if(sleep==null)return;

            String time=getTodayTime();
            String server_time=sleep.getMonth() + "-" + sleep.getDay();
            if(!time.equals(server_time))return;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType",2);
                // The library reports minutes, and each value is multiplied by 60 so every
                // duration is in seconds. The effective duration is deep plus light, and takeOff
                // is what remains of the total. For example, deep 120, light 240 and total 400
                // minutes give effectDuration 21600, duration 24000 and takeOff 2400.
                jsonObject.put("deepSleep",sleep.getDeepSleepMinutes()*60);
                jsonObject.put("lightSleep",sleep.getLightSleepMinutes()*60);
                jsonObject.put("effectDuration",sleep.getDeepSleepMinutes()*60+sleep.getLightSleepMinutes()*60);
                jsonObject.put("duration",sleep.getTotalSleepMinutes()*60);
                jsonObject.put("takeOff",sleep.getTotalSleepMinutes()*60-(sleep.getDeepSleepMinutes()*60+sleep.getLightSleepMinutes()*60));

                // Midnight of today in local time, taken from the default calendar so the zone
                // and daylight saving apply.
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                long time_stamp=midnight.getTimeInMillis();
                // The end time is today's local midnight plus the reported end hour and minute in
                // milliseconds, and start_at steps back by the total sleep length. For example, an
                // end of 7:30 with 480 total minutes gives end_at at midnight plus 450 minutes and
                // start_at 30 minutes before midnight, which is 23:30 the previous evening.
                time_stamp+=(sleep.getSleepEndedTimeM()+sleep.getSleepEndedTimeH()*60)*60*1000;
                jsonObject.put("start_at",time_stamp- sleep.getTotalSleepMinutes() *60*1000);
                jsonObject.put("end_at",time_stamp);
                BleLog.e(TAG,"healthSleep.getSleepEndedTimeM()  == "+  sleep.getSleepEndedTimeM());
                BleLog.e(TAG,"healthSleep.getSleepEndedTimeH()  == "+  sleep.getSleepEndedTimeH());
                BleLog.e(TAG,"healthSleep.getSleepEndedTimeH()  == "+  sleep.getTotalSleepMinutes());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As in the sport handler, JSON that was partly filled before an exception is still
            // delivered.
            if (null!= mIDeviceCallback)
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);

        }

        @Override
        public void setClockReply(boolean b) {

        }

        @Override
        public void getFitnessData(FitnessData fitnessData) {

        }

        @Override
        public void getDeviceSummarySoftInfo(DeviceSummarySoftVersionInfo deviceSummarySoftVersionInfo) {

        }

        @Override
        public void setUserInfoReply(boolean b) {

        }

        @Override
        public void onActivityData(SportData sportData, int count) {

        }

        @Override
        public void setUpHandGestrueReply(boolean b) {

        }

        @Override
        public void setCustomAntiLostSwitchReply(boolean b) {

        }

        @Override
        public void setCustomAntiLostParaReply(int mode, boolean b) {

        }

        @Override
        public void setMusicOnoffReply(boolean b) {

        }

        @Override
        public void setSportGoalReply(boolean b) {

        }

        @Override
        public void getMacAddressReply(boolean b) {

        }

        @Override
        public void setHandModeReply(boolean b) {

        }

        @Override
        public void onLogData(byte[] bytes, boolean b) {

        }

        @Override
        public void onDeviceParaChanged(DeviceChangedPara deviceChangedPara) {

        }

        @Override
        public void bloodPressedCalibration(BPCalibrationReply bpCalibrationReply) {

        }

        @Override
        public void bloodPressedMeasureReply(BPMeasureReply bpMeasureReply) {

        }

        @Override
        public void setMaxHeartRateEarlyWarningReply() {

        }

        @Override
        public void onWriteDataToBle(byte[] bytes) {

        }
    };

    /**
     * Builds today's local date as unpadded "month-day" with a 1-based month. A zero-based MONTH
     * of 2 on day 9 gives "3-9". The health handlers compare record dates against this string.
     */
    private String getTodayTime()
    {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (month == 12) {
            month = 0;
        } else {
            month = month + 1;
        }
        return   month + "-" + day;
    }


    /**
     * Only stores deviceCallback as the target for health JSON, and the bytes are ignored. Each
     * data-access override below does the same, so whichever ran last decides where results go.
     */
    @Override
    public void writeDataToCharacteristic(final IDeviceCallback deviceCallback, byte[] bytes)
    {
        mIDeviceCallback =deviceCallback;
    }

    @Override
    public void writeDataToDescriptor(final IDeviceCallback deviceCallback, byte[] bytes)
    {
        mIDeviceCallback =deviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(final IDeviceCallback deviceCallback)
    {
        mIDeviceCallback =deviceCallback;
    }

    @Override
    public void readDataFromDescriptor(final IDeviceCallback deviceCallback)
    {
        mIDeviceCallback =deviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(final IDeviceCallback deviceCallback)
    {
        mIDeviceCallback =deviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(final IDeviceCallback deviceCallback)
    {
        mIDeviceCallback =deviceCallback;
    }

    /**
     * Like the overrides above, this only replaces mIDeviceCallback. The app learns about
     * discovered services through appBleListener instead.
     */
    @Override
    public void onServicesDiscovered(final IDeviceCallback deviceCallback)
    {
        mIDeviceCallback =deviceCallback;
    }



}
