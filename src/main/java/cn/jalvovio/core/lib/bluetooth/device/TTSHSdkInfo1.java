/*
 * Adapts a vendor wristband SDK (the com.yc.pedometer classes) to the DeviceInfo contract. It
 * scans for devices whose name contains the configured device name, connects by MAC, and reacts to
 * the SDK's status codes. SDK events arrive through OnResult, OnDataResult, OnServerCallback,
 * OnServiceStatuslt and two data listeners, and are mostly sent on as messages or delayed
 * runnables to mainHandler. The handler chains the follow-up commands and queries, such as step
 * sync, then sleep sync, then a sleep history query. Step and sleep readings are packed into JSON
 * strings and passed to whichever IDeviceCallback was stored last. initSDK runs from the
 * constructor, but connectDevice must run before any sync path, because its initConnect call
 * creates the SQL, command, update and data-processing helpers that the handler uses.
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

import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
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

/**
 * Acts as its own scan listener, SDK result callback, service-status callback and server callback.
 * Every SDK event therefore enters through the methods below and shares the fields of this one
 * instance.
 */
public class TTSHSdkInfo1 extends DeviceInfo implements DeviceScanInterfacer, ICallback, ServiceStatusCallback, OnServerCallbackListener {

    private final String TAG = TTSHSdkInfo1.class.getSimpleName();
    /**
     * Set only in connectDevice. OnResult checks it for null in cases 6 and 20, but the disconnect
     * branch of mainHandler calls it directly, so connectDevice must have run before a disconnect
     * status arrives.
     */
    private MMBleGattCallback callback;

    /**
     * Hex text that WriteCommandToBLE.hexString2Bytes turns into bytes, which are then sent with
     * sendAPDUToBLE when OnDataResult reports status 32.
     */
    private  final String testKey1 ="00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";

    /**
     * Settings preferences opened in initSDK. editor is created from them there, and
     * JudgeNewDayWhenResume writes its day markers through it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Updates mUpdates;
    private UTESQLOperate mySQLOperate;
    /**
     * Sink for the step and sleep JSON. Each of the seven read, write, notify and
     * services-discovered overrides replaces it, so the latest caller wins. While it is null, the
     * JSON that is built is dropped.
     */
    private IDeviceCallback mIDeviceCallback;

    //调用指令用的服务
    private WriteCommandToBLE mWriteCommand;
    private IScanCallback mIScanCallback;

    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private DataProcessing mDataProcessing;
    private Context mContext;

    /**
     * Used as a substring filter on advertised names in LeScanCallback. It keeps this default
     * until setDeviceName or setDevice changes it.
     */
    private String deviceName = "M6";
    /**
     * Empty until setDevice or setDeviceMac supplies a value. connectDevice and the status-39
     * retry both pass it to BLEServiceOperate.connect.
     */
    private String deviceMac = "";

    private int bleState = 0;
    /**
     * True from startLeScan until the timed runnable in scanLeDevice stops the scan, or until a
     * disabling call stops it.
     */
    private boolean mScanning;

    /**
     * 总数据，多少步，多少距离，多少卡路里
     */
    private int mSteps = 0;
    /**
     * Held in metres, because onStepChange multiplies the SDK's kilometre value by 1000.
     */
    private float mDistance = 0;
    private int mCalories = 0;

    /**
     * 跑步数据的变量
     */
    private int mRunSteps;
    private int mRunCalories;
    private float mRunDistance;
    private int mRunDurationTime;

    /**
     * 走路数据的变量
     */
    private int mWalkSteps;
    private int mWalkCalories;
    private float mWalkDistance;
    private int mWalkDurationTime;

    /**
     * Marks a connect request that is still pending. connectDevice sets it. initSDK, scanLeDevice
     * and OnServiceStatuslt clear it, so the status-39 reconnect can fire at most once per
     * connectDevice call.
     */
    private boolean isConnect = false;

    /**
     * Polls readRssi about once per second while connected. The disconnect branch interrupts it
     * and drops it, and each connected message replaces it.
     */
    private Thread mRssiThread;


    /**
     * Message codes for mainHandler. These and the three sleep and new-day codes below share one
     * switch, so every value must stay distinct from the others.
     */
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;
    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private final int SERVER_CALL_BACK_OK_MSG =31;


    private static final int NEW_DAY_MSG = 3;
    private final int UPDATE_SLEEP_UI_MSG = 1;
    private final int UPDATE_SLEEP_HISTORY_MSG = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the object must be built on a thread that has one, such as the main thread. Queries and
     * follow-up commands then run on that thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by JudgeNewDayWhenResume when the stored day and today are consecutive.
                case NEW_DAY_MSG:
                    mySQLOperate.updateStepSQL();
                    mySQLOperate.updateRateSQL();
                    mySQLOperate.isDeleteRefreshTable();
                    break;
                case DISCONNECT_MSG:
                    //断开连接
                    BleLog.i(TAG, "disconnect or connect falie", 0);
                    // Nulling the reference as well as interrupting it means the next connected
                    // message starts a fresh poller rather than touching a dead one.
                    if (mRssiThread != null) {
                        mRssiThread.interrupt();
                        mRssiThread = null;
                    }
                    callback.onConnectFailure(null);
                    break;
                case CONNECTED_MSG:
                    //连接上
                    mBluetoothLeService.setRssiHandler(mainHandler);
                    // Stops any earlier poller so that two threads never call readRssi at the same
                    // time.
                    if (mRssiThread != null) {
                        mRssiThread.interrupt();
                    }
                    mRssiThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop ends in two ways. Either the interrupt flag is seen between
                            // rounds, or sleep throws InterruptedException, which clears the flag,
                            // so the catch must break out.
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.readRssi();
                                }
                            }
                        }
                    });
                    mRssiThread.start();
                    break;
                case RATE_SYNC_FINISH_MSG:
                    //心率数据同步完成
                     BleLog.i(TAG,"Rate sync finish");
                    break;
                case OPEN_CHANNEL_OK_MSG:
                    // First step of the channel sequence: once the channel is open, the APDU bytes
                    // are sent. Status 34 then closes the channel again.
                    mWriteCommand.sendAPDUToBLE(WriteCommandToBLE.hexString2Bytes( testKey1 ));
                    break;
                case CLOSE_CHANNEL_OK_MSG:
                    break;
                case TEST_CHANNEL_OK_MSG:
                    // Reached after OnDataResult reports status 34, so the channel is closed only
                    // after the test reply.
                    mWriteCommand.closeBLEchannel();
                    break;
                case OFFLINE_SWIM_SYNC_OK_MSG:
                    break;
                case OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG:
                    //同步血压数据完成
                    break;
                case UPDATE_SLEEP_UI_MSG:
                    // Triggered by the sleep listener, so the JSON is rebuilt each time the SDK
                    // reports a sleep change.
                    querySleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                case UPDATE_SLEEP_HISTORY_MSG:

                    getSleepHistoryData();
                    break;
                case SERVER_CALL_BACK_OK_MSG:
                    // Cancels any pending post of mDialogServerRunnable before the version check.
                    if (mDialogServerRunnable != null) {
                        //handler 移除这个线程的发动
                        mainHandler.removeCallbacks(mDialogServerRunnable);
                    }

                    sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                    // The string "0" is the fallback when no local image version was stored.
                    final String img_pic_path = sp.getString("img_local_version_name", "0");    //"0"： 表示如果取不到用"0"代替

                    // The status returned by the update helper is only logged here.
                    int VersionStatus = mUpdates.getBLEVersionStatus(img_pic_path);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the device without an MMBluetooth, passing null on to the base class.
     */
    public TTSHSdkInfo1(Context context) {
        this(context, null);
    }

    /**
     * Pushes the default name and empty MAC into the base class as well, then prepares the SDK.
     * The heavier connection setup is deferred to connectDevice.
     */
    public TTSHSdkInfo1(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Resets the pending-connect flag, opens preferences and registers this object as the scan
     * listener. It creates nothing that the step, sleep or command paths need.
     */
    public void initSDK() {
        isConnect = false;

        //获取设置用的 SharedPreferences
        sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        editor = sp.edit();

        //传进一个上下文，返回手环操作服务实例
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        //判断是否支持BLE4.0
        mBLEServiceOperate.isSupportBle4_0();
        //当扫描的时候的回调
        mBLEServiceOperate.setDeviceScanListener(this);

    }

    /**
     * getBleService can return null here. In that case setICallback is skipped, and
     * OnServiceStatuslt fills in the service later. JudgeNewDayWhenResume runs last because it may
     * use mySQLOperate and mainHandler, which must already be set.
     */
    private void initConnect() {
        mySQLOperate = UTESQLOperate.getInstance(mContext);
        //服务状态回调
        mBLEServiceOperate.setServiceStatusCallback(this);
        //通过这个类找到连接的service，然后设置回调
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(this);
        }
        mRegisterReceiver();


        mWriteCommand = WriteCommandToBLE.getInstance(mContext);
        mUpdates = Updates.getInstance(mContext);
        // Routes update-related messages to mainHandler, where the server callback code is
        // handled.
        mUpdates.setHandler(mainHandler);// mUpdates目的在于 注册广播
        mUpdates.registerBroadcastReceiver();// mUpdates目的在于 注册广播
        mUpdates.setOnServerCallbackListener(this);
        BleLog.d(TAG, "initSdk   mUpdates  =" + mUpdates);

        mDataProcessing = DataProcessing.getInstance(mContext);


        //监听所有运动的数据
        mDataProcessing.setOnStepChangeListener(mOnStepChangeListener);
        mDataProcessing.setOnSleepChangeListener(mOnSleepChangeListener);
        //判断是否是崭新的一天
        JudgeNewDayWhenResume();
    }

    /**
     * onReceive has no body, so the battery and version broadcasts registered below reach it and
     * cause no action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 向系统注册广播
     */
    private void mRegisterReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(GlobalVariable.READ_BATTERY_ACTION);// 读电池的广播
        mFilter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);// 读蓝牙版本的广播
        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Reads today's sleep record and sends JSON with deviceType 2, converting minutes to seconds.
     * For example, deep 90, light 150 and total 300 minutes give deepSleep 5400, lightSleep 9000,
     * effectDuration 14400, duration 18000.0 and takeOff 3600.0. The start and end fields are
     * added only when a record exists.
     */
    private void querySleepInfo() {
        /** 查询UTE的睡眠详细数据 ****/
        SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils.getCalendar(0));

        BleLog.d(TAG, "querySleepInfo =" + sleepTimeInfo);

        // The zero defaults mean JSON with zero durations is still sent when there is no record
        // for today.
        int deep_time = 0;
        int light_time = 0;
        int sober_time = 0;
        double total_hour = 0;
        int total_time = 0;

        /***** 睡眠数据 **********/
        if (sleepTimeInfo != null) {
            deep_time = sleepTimeInfo.getDeepTime();
            light_time = sleepTimeInfo.getLightTime();
            sober_time = sleepTimeInfo.getAwakeCount();
            total_time = sleepTimeInfo.getSleepTotalTime();
            sleepTimeInfo.getSleepStatueArray();
            int[] durationTimeArray = sleepTimeInfo.getDurationTimeArray();
            int[] timePointArray = sleepTimeInfo.getTimePointArray();
            for (int i = 0; i < durationTimeArray.length; i++) {
                BleLog.d(TAG, "timeArray =" + i + durationTimeArray[i]);
            }
            for (int i = 0; i < timePointArray.length; i++) {
                BleLog.d(TAG, "timePointArray =" + i + timePointArray[i]);
            }
            // Minutes become fractional hours, for example 300 becomes 5.0 and 75 becomes 1.25.
            // The value is widened to double and used for duration and takeOff.
            total_hour = total_time / 60.0f;
            DecimalFormat df = new DecimalFormat("0.0");//设置保留位数

            String total_hour_str = df.format(total_hour);
            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }
            // Splits minutes into hours and minutes, for example 135 becomes 2 h 15 min.
            int hour = deep_time / 60;
            int min = deep_time - hour * 60;


            int hour2 = light_time / 60;
            int min2 = light_time - hour2 * 60;
        } else {
            BleLog.d(TAG, "sleepTimeInfo =" + sleepTimeInfo);
        }


        JSONObject object = null;
        object = new JSONObject();
        try {

            object.put("deviceType", 2);
            object.put("deepSleep", deep_time * 60);
            object.put("lightSleep", light_time * 60);

            // Only deep and light sleep count as effective. takeOff is whatever remains of the
            // total duration.
            long effectDuration = (long) ((deep_time * 60) + (light_time * 60) );
            object.put("effectDuration", effectDuration);
            // Puts a double, so duration and takeOff serialise with a decimal part, for example
            // 18000.0.
            object.put("duration", total_hour * 3600);
            object.put("takeOff", total_hour * 3600 - effectDuration);


            if (sleepTimeInfo != null) {
                // Both values are treated as minutes of the day and split with /60 and %60. For
                // example, 450 gives "7:30".
                int start_at = sleepTimeInfo.getBeginTime();
                int end_at = sleepTimeInfo.getEndTime();
                Calendar a = Calendar.getInstance();
                int year = a.get(Calendar.YEAR);
                int month = a.get(Calendar.MONTH);
                int date = a.get(Calendar.DATE);
                if (month == 12) {
                    month = 0;
                }
                // Calendar.MONTH is zero-based, hence the +1 when building the text.
                String endTime = year + "-" + (month + 1) + "-" + date + " " + end_at / 60 + ":" + end_at % 60;
                String endSt = dateToStamp(endTime);
                Log.i("test","endStamp == "+endSt);
                int startH = start_at / 60;
                int startM = start_at % 60;
                // A start after 18:00, that is after minute 1080, belongs to the previous evening.
                // For example, 1380 gives 23:00 on the day before. Setting DATE to zero on the
                // first of a month relies on the lenient Calendar rolling back to the previous
                // month's last day, so year, month and day are read back afterwards.
                if (start_at > 18 * 60) {
                    //大于18点，就是昨天的，所以日期减一天
                    date --;
                    a.set(Calendar.DATE, date);

                    year = a.get(Calendar.YEAR);
                    month = a.get(Calendar.MONTH);
                    if (month == 12) {
                        month = 0;
                    }
                    date = a.get(Calendar.DATE);

                }

                String startTime = year + "-" + (month + 1) + "-" + date + " " + startH + ":" + startM;
                String startSt = dateToStamp(startTime);
                Log.i("test","startStamp == "+startSt);
                // Both values are epoch-millisecond strings from dateToStamp. Either is empty when
                // its text fails to parse.
                object.put("start_at", startSt);
                object.put("end_at", endSt);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is built even without a sink, but it is only delivered when a callback was
        // stored.
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, object.toString(), true);
        }

    }

    /**
     * Queries three fixed day strings and logs them, then formats the first record's total as
     * hours. For example, 90 minutes gives "1.5", and a result of "0.0" becomes "0". The results
     * are only logged.
     */
    private void getSleepHistoryData() {
        /** 查询UTE的睡眠详细数据 ****/
        SleepTimeInfo sleepTimeInfo1 = mySQLOperate.querySleepInfo("20170731");
        SleepTimeInfo sleepTimeInfo2 = mySQLOperate.querySleepInfo("20170730");
        SleepTimeInfo sleepTimeInfo3 = mySQLOperate.querySleepInfo("20170728");
        BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        BleLog.d(TAG, "sleepTimeInfo2 =" + sleepTimeInfo2);
        BleLog.d(TAG, "sleepTimeInfo3 =" + sleepTimeInfo3);


        int total_time = 0;

        /***** 获取一条睡眠数据 **********/

        DecimalFormat df = new DecimalFormat("0.0");//设置保留位数
        String total_hour_str1 = "0";
        double total_hour1 = 0;
        if (sleepTimeInfo1 != null) {
            total_time = sleepTimeInfo1.getSleepTotalTime();
            total_hour1 = total_time / 60.0f;

            total_hour_str1 = df.format(total_hour1);
            if (total_hour_str1.equals("0.0")) {
                total_hour_str1 = "0";
            }

            BleLog.d(TAG, "total_hour_str1 =" + total_hour_str1);
        } else {
            BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        }

    }

    /**
     * Lets the base class close its side first, then asks the SDK to disconnect.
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

    /**
     * 设置设备名称
     *
     * @param deviceName
     */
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
    public void scanBluetooth(IScanCallback iScanCallback, long minute) {
        mIScanCallback = iScanCallback;
        mScanDeviceLists.clear();

        scanLeDevice(true, minute);

    }

    /**
     * When run, it removes its own pending posts from mainHandler. The server callback branch also
     * removes it.
     */
    private Runnable mDialogServerRunnable = new Runnable() {
        public void run() {
            mainHandler.removeCallbacks(mDialogServerRunnable);
        }
    };

    /**
     * When enabled, it schedules the stop and the result delivery before starting the scan, so the
     * timer always exists once scanning begins. When disabled, it stops at once and reports no
     * results.
     */
    private void scanLeDevice(final boolean enable, long s) {
        isConnect = false;
        if (enable) {
            // Runs on mainHandler after s milliseconds and reports the collected map even when it
            // is empty.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;


                    mBLEServiceOperate.stopLeScan();

                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }, s);
            mScanning = true;
            mBLEServiceOperate.startLeScan();

        } else {
            mScanning = false;

            mBLEServiceOperate.stopLeScan();


        }
    }

    /**
     * 监听每天手机进程被杀后，重新启动时，判断是否是不同的一天
     */
    private void JudgeNewDayWhenResume() {
        SharedPreferences sp = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        boolean _first_open_apk = sp.getBoolean("first_open_apk", true);    // true 表示第一次打开APK
        // The first-open flag is cleared before the branch, so every later call takes the else
        // path.
        editor.putBoolean("first_open_apk", false);
        editor.commit();
        int last_day_number = sp.getInt("last_day_number", 0);
        String lastDaySt = sp.getString("last_day_calendar", "20101201");

        Calendar calendar = Calendar.getInstance();
        int currentDay_number = calendar.get(Calendar.DAY_OF_YEAR);

        //获得当前的日期
        String currentDay = CalendarUtils.getCalendar(0);

        if (_first_open_apk) {
            //如果是第一次打开APK的话，就记录下今天是今年的第几天
            editor = sp.edit();
            editor.putInt("last_day_number", currentDay_number);
            editor.putString("last_day_calendar", currentDay);
            editor.commit();
        } else {
            //不是第一次打开APK，就判断上次记录的天数和这次获取的天数是否一样，不一样，说明是跨天
            if (currentDay_number != last_day_number) {//跨天了
                // Day 1 is accepted on its own to cover the year boundary, where day-of-year wraps
                // from 365 or 366 to 1.
                if ((last_day_number + 1 == currentDay_number) || currentDay_number == 1) {//紧连着
                    mainHandler.sendEmptyMessage(NEW_DAY_MSG);//零点跨天了
                } else {
                    //不是紧连着的，把上次记录那天的步数保存到数据库
                    mySQLOperate.insertLastDayStepSQL(lastDaySt);

                    //查询睡眠数据
                    SleepTimeInfo sleepTimeInfo = mySQLOperate.querySleepInfo(CalendarUtils.getCalendar(0));


                    //清空unfinish数据
                    editor.putInt("unfinish_hour_step", 0);
                    editor.putInt("unfinish_hour_value", 0);
                    editor.putInt("last_hour_step", 0);
                    editor.commit();
                }
                // Runs for both the consecutive and the gap case, so the next call compares
                // against today.
                editor.putInt("last_day_number", currentDay_number);
                editor.putString("last_day_calendar", currentDay);
                editor.commit();
            } else {
                //没有跨天
                Log.d("b1offline", "currentDay == lastDay");
            }
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback gattCallback, IScanCallback iScanCallback, Activity mActivity, View presentView) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        callback = gattCallback;
        mIScanCallback = iScanCallback;
        isConnect = true;
        initConnect();
        boolean isConnect1 = mBLEServiceOperate.connect(deviceMac);
        BleLog.e(TAG, "===isConnect====" + isConnect1);

    }


    /**
     * Runs 20 ms after OnResult status 6. It needs mWriteCommand from initConnect and a personBean
     * from the base class, passing height and weight with fixed values for the other arguments.
     */
    public void setUserInfo() {
        mWriteCommand.sendStepLenAndWeightToBLE(
                personBean.getHeight(), personBean.getWeight(), 5, 10000,
                true, true, 150);
    }


    /**
     * Returns the current local date as eight digits in yyyyMMdd order.
     */
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateString = simpleDateFormat.format(date);
        BleLog.e(TAG, "格式化后的日期：" + dateString);
        return dateString;
    }


    /**
     * Fills the totals and run and walk fields from the SDK, then sends JSON with deviceType 1.
     * For example, getDistance 1.25 becomes dist 1250.0. When mStepInfo is null, the previous
     * totals are sent again with an empty startMinutes.
     */
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {

        /**
         * 返回手环的计步数据
         * @param mStepInfo 表示返回的计步数据
         */
        @Override
        public void onStepChange(StepOneDayAllInfo mStepInfo) {
            BleLog.d(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + mStepInfo);
            String startMinutes = "";
            if (mStepInfo != null) {

                mSteps = mStepInfo.getStep(); // 计步数据
                mDistance = mStepInfo.getDistance() * 1000; // 距离数据，乘以1000由千米转成米
                mCalories = mStepInfo.getCalories(); // 卡路里数据
                startMinutes = mStepInfo.getCalendar();
                mRunSteps = mStepInfo.getRunSteps();
                mRunCalories = mStepInfo.getRunCalories();
                mRunDistance = mStepInfo.getRunDistance();
                mRunDurationTime = mStepInfo.getRunDurationTime();

                mWalkSteps = mStepInfo.getWalkSteps();
                mWalkCalories = mStepInfo.getWalkCalories();
                mWalkDistance = mStepInfo.getWalkDistance();
                mWalkDurationTime = mStepInfo.getWalkDurationTime();
            }

            JSONObject object = null;
            object = new JSONObject();
            try {

                object.put("deviceType", 1);
                object.put("step", mSteps);
                object.put("calorie", mCalories);
                object.put("dist", mDistance);
                object.put("startMinutes", startMinutes);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            BleLog.d(TAG, "mIDeviceCallback  =" + mIDeviceCallback);
            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, object.toString(), true);//转换成json的格式
            }
        }
    };
    /**
     * Posts a message rather than querying directly, so the SQL read runs on mainHandler's thread.
     */
    private SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {

        @Override
        public void onSleepChange() {
            mainHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };

    /**
     * This and the six overrides below start no GATT work. Each only replaces mIDeviceCallback,
     * the sink for step and sleep JSON.
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void stopScanBluetooth() {
        bleState = 0;

        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    // Device scan callback.
    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, int rssi) {
        BleLog.e(TAG, "bluetoothDevice ================== " + bluetoothDevice.getName());

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null && bluetoothDevice.getName() != null
                        && bluetoothDevice.getName().contains(deviceName)) {
                    String name = bluetoothDevice.getName();
                    String address = bluetoothDevice.getAddress();
                    HashMap<String, String> device = new HashMap<String, String>();
                    device.put("device", null);
                    device.put("name", name);
                    device.put("mac", address);

                    if (!mScanDeviceLists.containsKey(name + ":" + address)) {
                        mScanDeviceLists.put(name + ":" + address,  device);
                    }

                }

            }
        }).start();
    }

    @Override
    public void onControlDialCallback(boolean response, int command, int result) {

    }

    @Override
    public void OnResult(boolean result, int status) {
        BleLog.e(TAG, "result=" + result + ",status=" + status);
        switch (status) {
            // Status 2, logged as offline step sync done, chains the full sleep sync. Together
            // with status 8 this gives the order: steps, then sleep.
            case 2:
                BleLog.e(TAG, "OFFLINE_STEP_SYNC_OK=" + result + ",status=" + status);
                //步数同步完成后同步睡眠数据
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mWriteCommand.syncAllSleepData();
                    }
                },20 );
                break;
            // Status 5, logged as offline sleep sync done, leads to the sleep history query
            // through UPDATE_SLEEP_HISTORY_MSG.
            case 5:
                BleLog.e(TAG, "OFFLINE_SLEEP_SYNC_OK=" + result
                        + ",status=" + status);
                mainHandler.sendEmptyMessageDelayed(UPDATE_SLEEP_HISTORY_MSG,20);

                break;
            // Status 6, logged as time sync done, reports discovery with code 3 and then sends the
            // user's body data.
            case 6:
                BleLog.e(TAG, "SYNC_TIME_OK=" + result + ",status=" + status);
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
            // Status 8 starts the full step sync, whose completion arrives as status 2.
            case 8:
                //同步全部步数数据
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.syncAllStepData();
                    }
                }, 20);
                break;
            // Status 19 leads through DISCONNECT_MSG to stopping the RSSI poller and calling
            // onConnectFailure.
            case 19:
                //断开连接
                mainHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            // Status 20 reports a successful connection with code 2, guarded against a missing
            // callback.
            case 20:
                if (callback != null) {
                    callback.onConnectSuccess(null, 2);
                }
                break;
            case 21:
                Log.d(TAG, "摇一摇拍照");
                break;
            case 23:
                //心率同步完成
                mainHandler.sendEmptyMessage(RATE_SYNC_FINISH_MSG);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                break;
            // Statuses 36 and 37 send the vibration command with the arguments 1 and 5.
            case 36:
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

    @Override
    public void OnDataResult(boolean result, int status, byte[] rawData) {

        Log.d(TAG, "OnDataResult =" + status);
        if (rawData != null && rawData.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(rawData.length);
            for (byte byteChar : rawData) {
                stringBuilder.append(String.format("%02X", byteChar));
            }
            Log.d(TAG, "BLE---->APK data =" + stringBuilder.toString());
        }

        switch (status) {
            case 32:
                mainHandler.sendEmptyMessage(OPEN_CHANNEL_OK_MSG);
                break;
            case 33:
                mainHandler.sendEmptyMessage(CLOSE_CHANNEL_OK_MSG);
                break;
            case 34:
                mainHandler.sendEmptyMessage(TEST_CHANNEL_OK_MSG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onQueryDialModeCallback(boolean support, int colorType, int skinType, int faceMaxId) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean success, int operation, int response, String param) {
    }

    /**
     * 写数据到Characteristic 的回调
     *
     * @param result 回调状态
     */
    @Override
    public void onCharacteristicWriteCallback(int result) {
        Log.d(TAG, "Write System callback status = " + result);
    }

    @Override
    public void OnServerCallback(int Status) {
        Log.d(TAG, "服务器回调 OnServerCallback status =" + Status);
        mainHandler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);
    }

    @Override
    public void OnServiceStatuslt(int Status) {
        if (Status == 39 && isConnect) {
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                mBluetoothLeService.setICallback(this);
            }
            mBLEServiceOperate.connect(deviceMac);
            isConnect = false;
        }
    }

    @Override
    public String parse(int cmd, String data) {
        return null;
    }

    /*
         * 日期转换成毫秒时间戳
         * */
    private String dateToStamp(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String stf = "";

        if (date != null) {
            long ts = date.getTime();
            return String.valueOf(ts);
        }

        return  stf;

    }
}
