/*
 * Adapts a wristband SDK to the DeviceInfo contract: it scans for devices whose name contains the
 * configured model, connects by MAC, and turns the SDK's step, heart-rate and sleep results into
 * JSON strings handed to IDeviceCallback.onParseCallback. The constructor sets the default name
 * and calls initSDK, which registers this object as the scan listener. connectDevice then runs
 * initConnect to wire the service, database, command writer, updater and data listeners before
 * connecting. SDK status codes arrive in OnResult and become delayed sync commands or messages on
 * mainHandler, which runs the database queries and delivers results. The getStepData gate, reset
 * on each connectDevice, lets at most one step record out per connection.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.SleepChangeListener;
import com.yc.pedometer.sdk.StepChangeListener;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CalendarUtils;
import com.yc.pedometer.utils.GlobalVariable;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSHSdkInfo2 extends DeviceInfo implements DeviceScanInterfacer, ICallback,
        ServiceStatusCallback, OnServerCallbackListener {
    private final String TAG = TTSHSdkInfo2.class.getSimpleName();
    private Context mContext;
    private MMBleGattCallback callback;
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;

    /**
     * Hex text turned into bytes by WriteCommandToBLE.hexString2Bytes and sent as an APDU when
     * OnDataResult reports status 32.
     */
    private final String testKey1 = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";

    /**
     * Also the substring that a scanned device name must contain to be listed in LeScanCallback;
     * setDeviceName replaces it.
     */
    private String deviceName = "MH28B";// 手环型号名称
    /**
     * Empty until setDevice or setDeviceMac is called; connectDevice and OnServiceStatuslt pass it
     * to BLEServiceOperate.connect.
     */
    private String deviceMac = "";// 手环的MAC地址
    private int bleState = 0;


    /**
     * Last step totals sent out, kept between deliveries so that a null day record still produces
     * JSON with these values.
     */
    private int mSteps = 0; // 步数
    private float mDistance = 0;// 距离
    private int mCalories = 0;// 卡路里


    /**
     * True from startLeScan until the timeout runnable, or a disabling call, stops the scan.
     */
    private boolean mScanning;

    private BluetoothLeService mBluetoothLeService;
    private BLEServiceOperate mBLEServiceOperate;
    private UTESQLOperate mySQLOperate;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Set by connectDevice so that the first service status 39 triggers one connect retry; cleared
     * by that retry, by initSDK and by scanLeDevice.
     */
    private boolean isConnect = false;

    private WriteCommandToBLE mWriteCommand;

    private Updates mUpdates;

    private int mRunSteps;
    private float mRunDistance;
    private int mRunCalories;
    private int mRunDurationTime;
    private int mWalkSteps;
    private float mWalkDistance;
    private int mWalkCalories;
    private int mWalkDurationTime;

    /**
     * Shared gate for onStepChange and getStepHistoryData: whichever runs first after
     * connectDevice sends the step record, and the other then returns early.
     */
    private boolean getStepData = false;
    /**
     * Latched by onRateChange after a live reading reaches a callback; it also makes
     * getRateHistoryData skip its average.
     */
    private boolean getRateData = false;
    private DataProcessing mDataProcessing;

    /**
     * Message codes for mainHandler. Each one is posted by an SDK callback or by
     * JudgeNewDayWhenResume and handled by one case of its switch.
     */
    private final int UPDATE_SLEEP_UI_MSG = 1;
    private final int UPDATE_SLEEP_HISTORY_MSG = 2;
    private static final int NEW_DAY_MSG = 3;
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;
    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private final int SERVER_CALL_BACK_OK_MSG = 31;

    /**
     * Same as the two-argument form with no MMBluetooth.
     */
    public TTSHSdkInfo2(Context context) {
        this(context, null);
    }

    /**
     * Field initializers have already run here, so deviceName is the default model and deviceMac
     * is empty when they are pushed through the overridden setters.
     */
    public TTSHSdkInfo2(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);

        this.mContext = context;

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Opens the settings preferences and keeps an editor that JudgeNewDayWhenResume writes through
     * later. It then takes the BLEServiceOperate singleton and registers this object for
     * LeScanCallback. It is safe to call before any connection.
     */
    public void initSDK() {
        isConnect = false;
        sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Activity.MODE_PRIVATE);
        editor = sp.edit();

        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        mBLEServiceOperate.isSupportBle4_0();
        mBLEServiceOperate.setDeviceScanListener(this);
    }

    /**
     * Runs on every connectDevice and wires every listener before connect is issued, so no status
     * or data callback is missed. mySQLOperate must be assigned first because
     * JudgeNewDayWhenResume and the handler cases use it.
     */
    private void initConnect() {
        mySQLOperate = UTESQLOperate.getInstance(mContext);

        mBLEServiceOperate.setServiceStatusCallback(this);
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        // The service may not exist yet. In that case OnServiceStatuslt fetches it and sets the
        // ICallback when status 39 arrives.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(this);
        }
        mRegisterReceiver();
        mWriteCommand = WriteCommandToBLE.getInstance(mContext);

        mUpdates = Updates.getInstance(mContext);
        // Updates posts to mainHandler and calls OnServerCallback, which in turn posts
        // SERVER_CALL_BACK_OK_MSG.
        mUpdates.setHandler(mainHandler);
        mUpdates.registerBroadcastReceiver();
        mUpdates.setOnServerCallbackListener(this);
        BleLog.d(TAG, "initSdk   mUpdates  =" + mUpdates);

        mDataProcessing = DataProcessing.getInstance(mContext);
        mDataProcessing.setOnStepChangeListener(mOnStepChangeListener);
        mDataProcessing.setOnSleepChangeListener(mOnSleepChangeListener);
        mDataProcessing.setOnRateListener(mOnRateListener);

        // Checks for a day rollover before connecting, so a NEW_DAY_MSG or gap fill on the step
        // table comes before fresh data arrives.
        JudgeNewDayWhenResume();
    }

    private void mRegisterReceiver() {
        // 注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(GlobalVariable.READ_BATTERY_ACTION);//获取设备电池电量Intent对象
        mFilter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);//获取设备连接后返回固件版本号、固件升级pid和vid的Intent对象

        // mReceiver's onReceive is empty, so the battery and version broadcasts are received but
        // produce no action.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Live step totals from DataProcessing become a deviceType 1 JSON record.
     */
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {

        @Override
        public void onStepChange(StepOneDayAllInfo mStepOneDayAllInfo) {

            if (getStepData) {
                return;
            }
            getStepData = true;

            BleLog.d(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + mStepOneDayAllInfo);

            String tempDate = "";

            // On a null record the previous totals are sent with an empty startMinutes.
            if (mStepOneDayAllInfo != null) {
                mSteps = mStepOneDayAllInfo.getStep();
                // The SDK distance is scaled by 1000, so 2.5 becomes 2500.0 in "dist". The run and
                // walk figures are stored but are not put in the JSON.
                mDistance = mStepOneDayAllInfo.getDistance() * 1000;
                mCalories = mStepOneDayAllInfo.getCalories();

                mRunSteps = mStepOneDayAllInfo.getRunSteps();
                mRunCalories = mStepOneDayAllInfo.getRunCalories();
                mRunDistance = mStepOneDayAllInfo.getRunDistance();
                mRunDurationTime = mStepOneDayAllInfo.getRunDurationTime();

                mWalkSteps = mStepOneDayAllInfo.getWalkSteps();
                mWalkCalories = mStepOneDayAllInfo.getWalkCalories();
                mWalkDistance = mStepOneDayAllInfo.getWalkDistance();
                mWalkDurationTime = mStepOneDayAllInfo.getWalkDurationTime();

                tempDate = mStepOneDayAllInfo.getCalendar();
            }

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("deviceType", 1);
                jsonObject.put("step", mSteps);
                jsonObject.put("calorie", mCalories);
                jsonObject.put("dist", mDistance);
                jsonObject.put("startMinutes", tempDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BleLog.d(TAG, "mIDeviceCallback  =" + mIDeviceCallback);
            if (mIDeviceCallback != null) {
                // Every record from this class goes out with type 0 and true; the JSON deviceType
                // is what tells step, sleep and rate apart.
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
            }
        }
    };


    /**
     * Live heart-rate readings become deviceType 8 JSON. A reading that arrives while no
     * IDeviceCallback is set is dropped and does not latch getRateData, so a later reading can
     * still be delivered.
     */
    private RateChangeListener mOnRateListener = new RateChangeListener() {

        @Override
        public void onRateChange(int tempRate, int mRatetype) {
            if (getRateData) {
                return;
            }

            Log.i(TAG, "Rate_tempRate =" + tempRate);

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("deviceType", 8);
                jsonObject.put("HeartRate", tempRate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                getRateData = true;
            }
        }
    };

    /**
     * The sleep query is deferred to mainHandler instead of running inside the SDK callback.
     */
    private SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {

        @Override
        public void onSleepChange() {
            mainHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every case below and every postDelayed task runs on that thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_SLEEP_UI_MSG:
                    querySleepInfo();

                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                case NEW_DAY_MSG:
                    // Reached only when JudgeNewDayWhenResume finds the day advanced by exactly
                    // one, or that today is day 1 of the year.
                    mySQLOperate.updateStepSQL();
                    mySQLOperate.updateRateSQL();
                    mySQLOperate.isDeleteRefreshTable();
                    break;
                case OFFLINE_SWIM_SYNC_OK_MSG:

                    break;
                case UPDATE_SLEEP_HISTORY_MSG:
                    getSleepHistoryData();
                    getStepHistoryData();
                    break;
                case OPEN_CHANNEL_OK_MSG:
                    // Channel sequence: OnDataResult status 32 sends this APDU, status 34 closes
                    // the channel, and status 33 arrives as CLOSE_CHANNEL_OK_MSG, which does
                    // nothing.
                    mWriteCommand.sendAPDUToBLE(WriteCommandToBLE.hexString2Bytes(testKey1));
                    break;
                case TEST_CHANNEL_OK_MSG:
                    mWriteCommand.closeBLEchannel();
                    break;
                case CLOSE_CHANNEL_OK_MSG:

                    break;
                case RATE_SYNC_FINISH_MSG:
                    // After offline rate sync (status 23) this queries today's rate summary, sends
                    // today's average unless a live reading has been delivered, and then issues
                    // rate test command 2.
                    UpdateUpdataRateMainUI(CalendarUtils.getCalendar(0));

                    BleLog.i(TAG, "Rate sync finish");

                    getRateHistoryData();

                    mWriteCommand.sendRateTestCommand(2);
                    break;
                case OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG:

                    break;
                case CONNECTED_MSG:
                    // Each handling starts another polling thread that calls readRssi about once a
                    // second until the thread is interrupted.
                    mBluetoothLeService.setRssiHandler(mainHandler);

                    // 每秒读取一次信号强度
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (null != mBluetoothLeService) {
                                    mBluetoothLeService.readRssi();
                                }
                            }
                        }
                    }).start();
                    break;
                case DISCONNECT_MSG:
                    BleLog.i(TAG, "disconnect or connect falie", 0);
                    // Posted for status 19; the failure callback receives null.
                    callback.onConnectFailure(null);//断开连接
                    break;
                case SERVER_CALL_BACK_OK_MSG:
                    // Cancels any pending mDialogServerRunnable. It then compares the locally
                    // stored firmware file version, which defaults to "0", through Updates and
                    // logs the resulting status.
                    if (mDialogServerRunnable != null) {
                        mainHandler.removeCallbacks(mDialogServerRunnable);
                    }

                    sp = mContext.getSharedPreferences(GlobalVariable.SettingSP,
                            0);

                    String BINVersion = sp.getString("img_local_version_name", "0");// 读取BIN文件版本数据
                    int VersionStatus = mUpdates.getBLEVersionStatus(BINVersion);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends today's sleep as deviceType 2 JSON in seconds. Example: deep 95 min becomes 1 h 35 m,
     * then 5700 s. Light 250 min gives 15000 s, so effectDuration is 20700. A total of 450 min
     * gives 7.5 h, so duration is 27000.0 and takeOff is 6300.0. With no record every value is 0
     * and no timestamps are added.
     */
    private void querySleepInfo() {
        BleLog.d(TAG, "begin querySleepInfo =");
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils
                .getCalendar(0));

        BleLog.d(TAG, "querySleepInfo =" + sleepTimeInfo);

        int deep_hour = 0;
        int deep_minute = 0;
        int light_hour = 0;
        int light_minute = 0;

        double total_hour = 0;
        if (sleepTimeInfo != null) {
            int deep_hour_minute = sleepTimeInfo.getDeepTime();// x分钟
            int light_hour_minute = sleepTimeInfo.getLightTime();// x分钟
            int total_awake_count = sleepTimeInfo.getAwakeCount();// x次

            double tempTop = sleepTimeInfo.getSleepTotalTime() / 60f;
            DecimalFormat format = new DecimalFormat("0.0");
            total_hour = tempTop;

            deep_hour = deep_hour_minute / 60;
            deep_minute = deep_hour_minute - (deep_hour * 60);

            light_hour = light_hour_minute / 60;
            light_minute = light_hour_minute - (light_hour * 60);

            String total_hour_str = format.format(total_hour);
            // Only changes the logged text: a total that formats as "0.0" is logged as "0".
            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }

            BleLog.d(TAG, "total_hour_str =" + total_hour_str);
            BleLog.d(TAG, "deep_hour =" + deep_hour + " " + deep_minute + " ");
            BleLog.d(TAG, "light_hour =" + light_hour + " " + light_minute + " ");
            BleLog.d(TAG, "total_hour_str =" + total_awake_count);
        } else {
            BleLog.d(TAG, "sleepTimeInfo =" + sleepTimeInfo);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceType", 2);
            int deepSleep = deep_hour * 60 * 60 + deep_minute * 60;
            jsonObject.put("deepSleep", deepSleep);
            int lightSleep = light_hour * 60 * 60 + light_minute * 60;
            jsonObject.put("lightSleep", lightSleep);

            long effectDuration = deepSleep + lightSleep;
            jsonObject.put("effectDuration", effectDuration);
            double duration = total_hour * 60 * 60;
            jsonObject.put("duration", duration);
            jsonObject.put("takeOff", duration - effectDuration);

            if (null != sleepTimeInfo) {
                String startStamp = null;
                String endStamp = null;
                // Begin and end times are minutes of the day, so 1350 splits into 22 and 30.
                int start_time = sleepTimeInfo.getBeginTime();
                int start_time_h = start_time / 60;
                int start_time_m = start_time % 60;

                int end_time = sleepTimeInfo.getEndTime();
                int end_time_h = end_time / 60;
                int end_time_m = end_time % 60;

                Calendar a = Calendar.getInstance();
                int year = a.get(Calendar.YEAR);//年
                int month = a.get(Calendar.MONTH);//月
                int day = a.get(Calendar.DATE);//日

                int start_month;
                if (month == 12) {
                    start_month = 0;
                } else {
                    // Calendar.MONTH counts from zero, so one is added to get the month number
                    // that the "yyyy-MM-dd" pattern in dateToStamp expects.
                    start_month = month + 1;
                }

                // The end stamp always uses today's date.
                endStamp = dateToStamp("" + year + "-" + start_month + "-" + day + " " + end_time_h + ":" + end_time_m);
                Log.i("test", "endStamp == " + endStamp);
                // A start after 18:59 is placed on the previous day. For example, 22:30 to 06:45
                // gives a start of yesterday 22:30 and an end of today 06:45. Setting DATE to day
                // minus one on a lenient Calendar rolls back across month and year boundaries, and
                // the fields are then read back from it.
                if (start_time_h > 18) {
                    day--;
                    a.set(Calendar.DATE, day);
                    year = a.get(Calendar.YEAR);
                    month = a.get(Calendar.MONTH);

                    if (month == 12) {
                        start_month = 0;
                    } else {
                        start_month = month + 1;
                    }
                    day = a.get(Calendar.DATE);
                }

                startStamp = dateToStamp("" + year + "-" + start_month + "-" + day + " " + start_time_h + ":" + start_time_m);
                Log.i("test", "startStamp == " + startStamp);

                // Both stamps are millisecond strings from dateToStamp, or empty strings if
                // parsing failed.
                jsonObject.put("start_at", startStamp);
                jsonObject.put("end_at", endStamp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    /**
     * Looks up one fixed day's sleep record and only logs its total hours; it delivers nothing to
     * the callback.
     */
    private void getSleepHistoryData() {
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo("20170731");

        if (sleepTimeInfo != null) {
            double total_hour = sleepTimeInfo.getSleepTotalTime() / 60f;
            DecimalFormat format = new DecimalFormat("0.0");

            String total_hour_str = format.format(total_hour);
            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }

            BleLog.d(TAG, "total_hour_str1 =" + total_hour_str);
        }
    }

    /**
     * Database fallback for step totals, run from UPDATE_SLEEP_HISTORY_MSG after status 5. It
     * sends nothing if onStepChange already delivered during this connection.
     */
    private void getStepHistoryData() {
        if (getStepData) {
            return;
        }
        getStepData = true;

        // getDate gives today as yyyyMMdd, the key format that queryStepInfo is called with here.
        StepInfo stepInfo = mySQLOperate.queryStepInfo(getDate());

        String tempDate = "";

        if (stepInfo != null) {
            mSteps = stepInfo.getStep();
            mDistance = stepInfo.getDistance() * 1000;
            mCalories = stepInfo.getCalories();
            tempDate = stepInfo.getDate();
        }

        BleLog.d("onStepHandler", "mSteps =" + mSteps + ",mDistance =" + mDistance
                + ",mCalories =" + mCalories);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceType", 1);
            jsonObject.put("step", mSteps);
            jsonObject.put("calorie", mCalories);
            jsonObject.put("dist", mDistance);
            jsonObject.put("startMinutes", tempDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BleLog.d(TAG, "mIDeviceCallback  =" + mIDeviceCallback);
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    /**
     * Sends today's average heart rate from the database, or 0 when there is no row. It is skipped
     * once a live reading has been delivered. It does not set getRateData itself.
     */
    private void getRateHistoryData() {
        if (getRateData) {
            return;
        }

        RateOneDayInfo getOneDayInfo = mySQLOperate.queryRateOneDayMainInfo(getDate());
        BleLog.e(TAG, "rateOneDayInfo============：" + getOneDayInfo);
        int getVerageRate = 0;
        if (getOneDayInfo != null) {
            getVerageRate = getOneDayInfo.getVerageRate();
            Log.d(TAG, "getRate =" + getOneDayInfo.getRate());
        }
        Log.d(TAG, "getVerageRate =" + getVerageRate);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceType", 8);
            jsonObject.put("HeartRate", getVerageRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Only cancels its own pending posts on mainHandler; SERVER_CALL_BACK_OK_MSG does the same.
     */
    private Runnable mDialogServerRunnable = new Runnable() {

        @Override
        public void run() {
            mainHandler.removeCallbacks(mDialogServerRunnable);
        }
    };


    /**
     * Closes through the base class first, then disconnects through the SDK.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        mBLEServiceOperate.disConnect();
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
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

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBluetooth(IScanCallback mIScanCallback, long timeout) {
        this.mIScanCallback = mIScanCallback;

        mScanDeviceLists.clear();
        scanLeDevice(true, timeout);

    }

    /**
     * With enable true, it schedules the stop and result callback for timeout ms later and then
     * starts scanning. The map is delivered once, even if it is empty. With enable false it stops
     * at once and reports nothing.
     */
    private void scanLeDevice(final boolean enable, long timeout) {
        isConnect = false;
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBLEServiceOperate.stopLeScan();

                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }, timeout);

            mScanning = true;
            mBLEServiceOperate.startLeScan();
        } else {
            mScanning = false;
            mBLEServiceOperate.stopLeScan();
        }

    }

    /**
     * Detects a day change by comparing Calendar.DAY_OF_YEAR with the stored value. Example:
     * stored 120 and today 121 posts NEW_DAY_MSG. Stored 120 and today 125 fills the step table
     * for the stored calendar day and zeroes the hourly counters. In both cases today's number and
     * calendar string are then saved. On the first run it only records today.
     */
    private void JudgeNewDayWhenResume() {
        SharedPreferences sp = mContext.getSharedPreferences(GlobalVariable.SettingSP,
                Activity.MODE_PRIVATE);

        boolean is_first_open = sp.getBoolean("first_open_apk", true);
        // The flag was read just above, so setting it to false here still lets this call take the
        // first-open branch.
        editor.putBoolean("first_open_apk", false);
        editor.commit();

        // With no stored day the default 0 never matches a real day of the year, so a later run
        // goes into the rollover branch.
        int lastday = sp.getInt("last_day_number", 0);
        String lastday_calendar = sp.getString("last_day_calendar",
                "20101201");


        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        String currentDay_calendar = CalendarUtils.getCalendar(0);

        if (is_first_open) {
            editor = sp.edit();
            editor.putInt("last_day_number", currentDay);
            editor.putString("last_day_calendar", currentDay_calendar);
            editor.commit();

        } else {
            if (currentDay != lastday) {

                // Any change to day 1 counts as consecutive, for example stored 365 and today 1.
                if (((lastday + 1) == currentDay) || (currentDay == 1)) {
                    mainHandler.sendEmptyMessage(NEW_DAY_MSG);
                } else {//数据补零处理
                    mySQLOperate.insertLastDayStepSQL(lastday_calendar);

                    mySQLOperate.querySleepInfo(CalendarUtils
                            .getCalendar(0));

                    editor.putInt("unfinish_hour_step", 0);
                    editor.putInt("unfinish_hour_value", 0);

                    editor.putInt("last_hour_step", 0);
                    editor.commit();
                }

                editor.putInt("last_day_number", currentDay);
                editor.putString("last_day_calendar", currentDay_calendar);
                editor.commit();
            } else {
                Log.d("b1offline", "currentDay == lastDay");
            }
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity mActivity, View mParent) {

        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        isConnect = true;

        getStepData = false;
        getRateData = false;

        initConnect();
        boolean mIsConnect = mBLEServiceOperate.connect(deviceMac);
        BleLog.e(TAG, "===isConnect====" + mIsConnect);

    }

    /**
     * Sends the height from personBean as the step length argument along with the weight, a fixed
     * target of 10000 steps, offline rate tracking on and the value 150. Called 20 ms after status
     * 6.
     */
    public void setUserInfo() {
        int stepLength = personBean.getHeight();
        int bodyWeight = personBean.getWeight();
        int sportTarget = 10000;
        boolean truckSteps = true;
        boolean offlineRate = true;
        int offlineRatePerMinute = 150;
        mWriteCommand.sendStepLenAndWeightToBLE(stepLength, bodyWeight, 5, sportTarget, truckSteps, offlineRate, offlineRatePerMinute);
    }

    private void UpdateUpdataRateMainUI(String getCalendar) {
        UTESQLOperate mySQLOperate = UTESQLOperate.getInstance(mContext);

        mySQLOperate.queryRateOneDayMainInfo(getCalendar);
    }

    /**
     * Formats the current time in the default time zone as eight digits: year, month and day, each
     * zero-padded.
     */
    private String getDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String NowDate = sdf.format(dt);

        BleLog.e(TAG, "格式化后的日期：" + NowDate);

        return NowDate;
    }

    /**
     * The IDeviceCallback overrides here ignore any data and only replace the callback that
     * receives the JSON records; none is set until one of them runs.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    /**
     * Only resets bleState. The SDK scan keeps running until the timeout runnable from
     * scanLeDevice stops it.
     */
    @Override
    public void stopScanBluetooth() {
        // 恢复扫描蓝牙设备状态
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    /**
     * Filters each scan hit on a new thread. A matching device is stored under "name:mac" with a
     * null device entry, and the first entry for a key is kept.
     */
    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, final int rssi) {
        BleLog.e(TAG, "bluetoothDevice ================== " + bluetoothDevice.getName());

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (bluetoothDevice != null && bluetoothDevice.getName() != null
                        && bluetoothDevice.getName().contains(deviceName)) {
                    String device_name = bluetoothDevice.getName();// 获取设备的名称
                    String device_mac = bluetoothDevice.getAddress();// 获取设备的MAC地址

                    HashMap groupMap = new HashMap<>();

                    groupMap.put("device", null);
                    groupMap.put("name", device_name);
                    groupMap.put("mac", device_mac);


                    if (!mScanDeviceLists.containsKey(device_name + ":" + device_mac)) {
                        mScanDeviceLists.put(device_name + ":" + device_mac, groupMap);
                    }
                }
            }
        }).start();


    }

    @Override
    public void onControlDialCallback(boolean response, int command, int result) {

    }

    @Override
    public void onQueryDialModeCallback(boolean support, int colorType, int skinType, int faceMaxId) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean success, int operation, int response, String param) {

    }

    /**
     * Maps SDK status codes to actions. Sync commands are posted 20 ms later on mainHandler
     * instead of being sent inside the callback. Status 6 reports services discovered with code 3
     * and then sends the user profile. Status 23 ends offline rate sync.
     */
    @Override
    public void OnResult(boolean result, int status) {
        BleLog.e(TAG, "result=" + result + ",status=" + status);
        switch (status) {
            case 2:// 同步睡眠数据
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.syncAllSleepData();
                    }
                }, 20);
                break;
            case 5:// 读取历史数据后同步心率数据
                // Status 5 queues the history fallback and, separately, the rate sync; both are
                // posted 20 ms later.
                mainHandler.sendEmptyMessageDelayed(UPDATE_SLEEP_HISTORY_MSG, 20);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.syncAllRateData();
                    }
                }, 20);
                break;
            case 6:
                if (callback != null) {
                    callback.onServicesDiscovered(null, 3);
                }

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUserInfo();
                    }
                }, 20);
                break;
            case 7:
                break;
            case 8:// 同步步数数据
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.syncAllStepData();
                    }
                }, 20);
                break;
            case 19://断开连接
                mainHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            case 20://连接成功
                // A successful connection wipes all SDK tables before the success callback with
                // code 2 is made.
                mySQLOperate.isDeleteAllSQLTable();
                if (callback != null) {
                    callback.onConnectSuccess(null, 2);
                }
                break;
            case 21:
                Log.d(TAG, "摇一摇拍照");
                break;
            case 23:
                Log.d(TAG, "====OFFLINE_RATE_SYNC_OK====");
                mainHandler.sendEmptyMessage(RATE_SYNC_FINISH_MSG);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                break;
            case 36:
                // Statuses 36 and 37 each answer with a vibration command, using 1 and 5
                // respectively.
                mWriteCommand.sendQQWeChatVibrationCommand(1);
                break;
            case 37:
                mWriteCommand.sendQQWeChatVibrationCommand(5);
                break;
            case 40:
                Log.d(TAG, "没设置过密码，请设置4位数字密码");
                break;
            case 41:
                Log.d(TAG, "已设置过密码，请输入已设置的4位数字密码");
                break;
            case 42:
                Log.d(TAG, "验证成功或者设置密码成功");
                break;
            case 43:
                Log.d(TAG, "验证失败或者设置密码失败，请重新输入4位数字密码，如果已设置过密码，请输入已设置的密码");
                break;
            case 44:
                Log.d(TAG, "游泳数据同步中");
                break;
            case 45:
                Log.d(TAG, "游泳数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG);
                break;
            case 46:
                Log.d(TAG, "血压数据同步中");
                break;
            case 47:
                Log.d(TAG, "血压数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);
                break;
            case 52:
                Log.d(TAG, "音乐播放/暂停");
                break;
            case 53:
                Log.d(TAG, "音乐下一首");
                break;
            case 54:
                Log.d(TAG, "音乐上一首");
                break;
            case 55:
                Log.d(TAG, "跳绳数据同步中");
                break;
            case 56:
                Log.d(TAG, "跳绳数据同步完成");
                break;
            case 57:
                Log.d(TAG, "打开相机ok");
                break;
            case 58:
                Log.d(TAG, "关闭相机ok");
                break;
            default:
                break;
        }
    }

    /**
     * Converts the payload to upper-case hex for logging; for example the bytes 0x0A and 0xFF give
     * "0AFF", since %02X prints a negative byte as its unsigned value. Statuses 32, 33 and 34
     * drive the channel sequence in mainHandler.
     */
    @Override
    public void OnDataResult(boolean result, int status, byte[] data) {
        BleLog.d(TAG, "OnDataResult =" + status);

        String str_value = null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X", byteChar));

            str_value = stringBuilder.toString();
            BleLog.d(TAG, "BLE---->APK data =" + str_value);
        }

        if (status == 32) {
            mainHandler.sendEmptyMessage(OPEN_CHANNEL_OK_MSG);
        } else if (status == 33) {
            mainHandler.sendEmptyMessage(CLOSE_CHANNEL_OK_MSG);
        } else if (status == 34) {
            mainHandler.sendEmptyMessage(TEST_CHANNEL_OK_MSG);
        }
    }

    @Override
    public void onCharacteristicWriteCallback(int state) {
        Log.d(TAG, "Write System callback status = " + state);
    }

    @Override
    public void OnServerCallback(int type) {
        // Called by Updates on its own schedule; the work is moved onto mainHandler.
        Log.d(TAG, "服务器回调 OnServerCallback status =" + type);
        mainHandler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);
    }

    /**
     * Status 39 while a connect is pending means the service can now be used. The service and its
     * ICallback are set up if initConnect found none, connect is retried, and the flag is cleared
     * so this happens once per connectDevice.
     */
    @Override
    public void OnServiceStatuslt(int status) {
        BleLog.e(TAG, "=====status=========== " + status);
        if (status == 39 && isConnect) {
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                mBluetoothLeService.setICallback(this);
            }
            mBLEServiceOperate.connect(deviceMac);
            isConnect = false;
        }

    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as text.
     * Unpadded numbers such as "6:5" still parse, and on a ParseException it returns an empty
     * string.
     */
    private String dateToStamp(String s) {

        String res = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date date = null;

        try {

            date = simpleDateFormat.parse(s);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        if (null != date) {

            long ts = date.getTime();

            res = String.valueOf(ts);

        }

        return res;

    }

    /**
     * Always returns null; records from this device are built in the listeners and query methods
     * above.
     */
    @Override
    public String parse(int type, String json) {
        return null;
    }

}
