/*
 * Adapts a BLE wearable driven through the SmartBle library to the DeviceInfo interface. It scans
 * with the platform LE scanner, keeping only advertised names that contain the configured device
 * name, and hands the device whose MAC matches to the SmartBle singleton to connect. Connection
 * events arrive on mConnectListener, which forwards them to the stored MMBleGattCallback and, once
 * connected, starts getData. getData issues asynchronous protocol reads and turns steps, sports,
 * heart-rate and sleep history into JSON strings sent to the IDeviceCallback that the read, write
 * and notify overrides store. The SmartBle singleton, its configuration and its listener list are
 * shared by every instance.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.alvalin.SmartBle;
import com.alvalin.blecore.exception.BleException;
import com.alvalin.blecore.listener.AConnectionListener;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.future.FailCallback;
import com.alvalin.future.FlatMapCallback;
import com.alvalin.future.Future;
import com.alvalin.future.FutureUtils;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.AlvalinDeviceProtocal;
import com.alvalin.protocal.exception.BusyException;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.model.health.StepsInfo;
import com.alvalin.protocal.model.sport.SportsHistory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own copies of name and MAC because the scan callbacks read these fields directly
 * rather than asking the superclass.
 */
public class ZhenshiSportSdkInfo extends DeviceInfo {

    private final String TAG = ZhenshiSportSdkInfo.class.getSimpleName();
    /**
     * Substring that an advertised name must contain to pass the scan filters; stays Alvalin until
     * setDevice or setDeviceName replaces it.
     */
    private String deviceName = "Alvalin";
    /**
     * MAC that connectDevice compares with equals; while it is empty, no advertised address
     * matches, so no connect starts.
     */
    private String deviceMac = "";

    private MMBleGattCallback callback;
    private IDeviceCallback mIDeviceCallback;
    private IScanCallback mIScanCallback;
    /**
     * Phase flag shared by the scan callbacks and the connect timeout: 0 after stopScanBluetooth,
     * 1 while scanning or after closeBluetoothGatt, 2 once connectDevice has handed a matching
     * device to SmartBle.
     */
    private int bleState = 0;
    /**
     * Main-looper handler, so the delayed scan stops and the timeout report run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest value from readStepsTarget; distance and cal are rebuilt on each sports-history
     * result, and all three feed the deviceType 1 JSON.
     */
    private int steps = 0;
    private int distance = 0;
    private int cal = 0;

    private final BluetoothManager bluetoothManager;

    /**
     * Registered on the SmartBle singleton in the constructor; each callback checks callback for
     * null because events can arrive before connectDevice has stored one.
     */
    private AConnectionListener mConnectListener = new AConnectionListener() {
        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected() {
            // Reports a connection and then a service discovery with status 3, passing null where
            // a gatt object would go, and only then starts the data reads.
            if (callback != null){
                callback.onConnectSuccess(null,BluetoothProfile.STATE_CONNECTED);
                callback.onServicesDiscovered(null, 3);
            }

            getData();
        }

        @Override
        public void onDisconnected() {
            // Disconnect, hard-to-connect and connect failure all collapse into the same
            // onConnectFailure(null), so the caller cannot tell them apart.
            if (callback != null)
                callback.onConnectFailure(null);
        }

        @Override
        public void onHardToConnect() {
            if (callback != null)
                callback.onConnectFailure(null);
        }

        @Override
        public void onConnectFailure(BleException exception) {
            if (callback != null)
                callback.onConnectFailure(null);
        }

        @Override
        public void onMtuChanged(int mtu, int status) {

        }
    };
    private Context mContext;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public ZhenshiSportSdkInfo(final Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);

        mContext = context;

        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);

        // The platform adapter for both scan methods is taken from this manager, fetched through
        // the application context.
        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // Applied to the singleton on every construction, so each new instance re-sets the same
        // values on the shared configuration.
        SmartBle.config()
                .setScanTimeout(-1)              // 扫描超时时间，这里设置为永久扫描
                .setConnectTimeout(10 * 1000)    // 连接超时时间
                .setOperateTimeout(5 * 1000)     // 设置数据操作超时时间
                .setConnectRetryCount(3)         // 设置连接失败重试次数
                .setConnectRetryInterval(1000)   // 设置连接失败重试间隔时间
                .setOperateRetryCount(3)         // 设置数据操作失败重试次数
                .setOperateRetryInterval(1000)   // 设置数据操作失败重试间隔时间
                .setMaxConnectCount(3)           // 设置最大连接设备数量
        ;

        // Init, protocol and listener are set on the shared singleton. Every instance constructed
        // registers its own listener and unregisters it in delectConnectLinstance, when BleManager
        // drops the instance.
        SmartBle.getInstance().init(context.getApplicationContext());
        SmartBle.getInstance().setFunction(new AlvalinDeviceProtocal());

        SmartBle.getInstance().registerListener(mConnectListener);
    }

    public ZhenshiSportSdkInfo(final Context context) {
        this(context, null);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();

        // Closes the shared SmartBle connection, which affects every instance using the singleton,
        // then puts bleState back to 1.
        SmartBle.getInstance().close();
        this.bleState = 1;
    }

    @Override
    public void delectConnectLinstance() {
        super.delectConnectLinstance();
        // Without this the singleton would keep calling this instance's listener, and its
        // callback, after the instance is dropped.
        SmartBle.getInstance().unregisterListener(mConnectListener);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);

        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);

        // Goes through the overrides below so both the superclass and the local copies used by the
        // scan filters get the new values.
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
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
    public void scanBluetooth(IScanCallback mIScanCallback, long timeout) {
        this.mIScanCallback = mIScanCallback;
        // Results of an earlier scan are cleared, so the map reported at the end holds only
        // devices seen during this call.
        mScanDeviceLists.clear();

        this.bleState = 1;

        final BluetoothAdapter adapter = bluetoothManager.getAdapter();

        final BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.e(TAG, "onSearchOneDevice," + "name:" + device.getName()
                        + " mac:" + device.getAddress());

                // Filtering is a substring match on the current deviceName, which starts as
                // "Alvalin" until setDevice/setDeviceName changes it. Devices that advertise no
                // name are ignored.
                if (device.getName() == null || !device.getName().contains(deviceName)) return;

                // Only names that passed the filter above reach here, so name is never null below.
                String name = device.getName();
                String mac = device.getAddress();

                HashMap<String, Object> deviceInfo = new HashMap<>();
                // Each entry carries a null device plus the name and MAC as strings.
                deviceInfo.put("device", null);
                deviceInfo.put("name", name);
                deviceInfo.put("mac", mac);

                // Keyed by name and MAC joined with a colon; a device seen again keeps its first
                // entry, so repeated advertisements add nothing.
                if (!ZhenshiSportSdkInfo.this.mScanDeviceLists.containsKey(name + ":" + mac)){
                    ZhenshiSportSdkInfo.this.mScanDeviceLists.put(name + ":" + mac, deviceInfo);
                }
            }
        };

        adapter.startLeScan(mCallback);

        // After timeout milliseconds the scan stops and the whole map is reported at once; nothing
        // is reported per device.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mCallback);
                // This reads the method parameter, which shadows the field, so the callback passed
                // to this call receives the result.
                if (mIScanCallback != null){
                    mIScanCallback.onScanResult(ZhenshiSportSdkInfo.this.mScanDeviceLists);
                }
            }
        }, timeout);

    }

    @Override
    public void connectDevice(final MMBleGattCallback callback, IScanCallback iScanCallback, final Activity context, View view) {
        // Stored before scanning because mConnectListener reports through this field once SmartBle
        // connects.
        this.callback = callback;
        this.mIScanCallback = iScanCallback;
        this.bleState = 1;

        final BluetoothAdapter adapter = bluetoothManager.getAdapter();

        final BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.e(TAG, "onSearchOneDevice," + "name:" + device.getName()
                        + " mac:" + device.getAddress());

                if (device.getName() == null || !device.getName().contains(deviceName)) return;

                // Only the exact MAC set through setDevice triggers a connect, and setting
                // bleState to 2 first makes later advertisements from the same device skip this
                // branch.
                if (device.getAddress().equals(deviceMac) && bleState != 2) {
                    bleState = 2;
                    Log.e(TAG, "start connect Device,namestart connect Device,name:" + device.getName()
                            + " mac:" + device.getAddress());

                    // The platform device is wrapped and set on the singleton before connect,
                    // which connects to the device set here.
                    SmartBle.getInstance().setBluetoothLeDevice(new BluetoothLeDevice(device));
                    SmartBle.getInstance().connect();

                    // Here this is the LeScanCallback itself, the same object as mCallback, so the
                    // scan ends once the connect has started.
                    adapter.stopLeScan(this);
                }
            }
        };

        adapter.startLeScan(mCallback);

        // After 15 seconds the scan is stopped in any case; a failure is reported only while
        // bleState is still 1, the superclass isClose flag is false and a callback exists.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mCallback);
                // When the device was found, bleState is 2 and nothing is reported here; the
                // outcome then comes from mConnectListener.
                if (bleState == 1 && !isClose && callback != null) {
                    callback.onConnectFailure(null);
                }
            }
        };

        mainHandler.removeCallbacks(mRunnable);
        mainHandler.postDelayed(mRunnable, 15 * 1000);

    }


    /**
     * Called from onConnected. Fires its protocol requests one after another without waiting for
     * any, so results arrive in whatever order SmartBle completes them, and they reach the caller
     * only through mIDeviceCallback; a null callback drops them.
     */
    public void getData() {
        // Sets the device clock to current Unix seconds with the local offset from
        // getTimeZoneOffset; success and failure are both ignored.
        SmartBle.getInstance().getProtocal().writeTime((int) (System.currentTimeMillis() / 1000),
                getTimeZoneOffset())
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {

                    }
                }).success(new SuccessCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        // History window of the last 24 hours, 86,400,000 ms back from now; both ends are turned
        // into Unix seconds where passed.
        final long yesterday = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        final long today = System.currentTimeMillis();

        // Stores the current step count for the sports-history result to include; failure leaves
        // steps at its earlier value.
        SmartBle.getInstance().getProtocal().readStepsTarget()
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {

                    }
                })
                .success(new SuccessCallback<StepsInfo>() {
                    @Override
                    public void onSuccess(StepsInfo stepsInfo) {//读取运动目标和当前的运动数据
                        // This replaces the field, so the total does not carry over between
                        // successive getData() calls on the same instance.
                        steps = stepsInfo.getStepCurrentTimezone();
                    }
                });

        // Same 24-hour window with 0 as the third argument; progress is only logged.
        SmartBle.getInstance().getProtocal().readSportsHistory(
                (int) (yesterday / 1000),
                (int) (today / 1000),
                0
                , new IPaceProtocal.IProgress() {
            @Override
            public void onProgress(int total, int current) {
                BleLog.i(TAG, "正在获取跑步历史记录: " + current + "/" + total);
            }

            @Override
            public void onEnd(int i) {

            }
        })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (throwable instanceof TimeoutException) {

                        } else if (throwable instanceof BusyException){

                        }
                    }
                })
                .success(new SuccessCallback<List<SportsHistory>>() {
                             @Override
                             public void onSuccess(List<SportsHistory> sports) {

                                 // Reset on each result so a repeated read does not add its totals
                                 // twice.
                                 distance = 0;
                                 cal = 0;
                                 for (int i = 0; i< sports.size(); i++){
                                     String sportsHistory = sports.get(i).toString();
                                     String [] mDate = sportsHistory.split(",");
                                     // Only records whose toString contains today's local date as
                                     // yyyy-MM-dd are summed, so entries from yesterday inside the
                                     // window are skipped.
                                     if (sportsHistory.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())))){
                                         for (String mData : mDate){
                                             if (mData.contains("distance")){
                                                 // Numbers are read from the text: after the first
                                                 // ten characters of the piece naming distance, or
                                                 // the first eight of the piece naming energy,
                                                 // trimmed, parsed as int and added to the sums.
                                                 distance = distance + Integer.parseInt(mData.substring(10, mData.length()).trim());
                                             } else if (mData.contains("energy")){
                                                 cal = cal + Integer.parseInt(mData.substring(8, mData.length()).trim());
                                             }

                                         }
                                     }

                                 }

                                 // deviceType 1 carries steps, calories and distance; steps is
                                 // whatever readStepsTarget had stored by now, or 0 if it has not
                                 // answered yet.
                                 JSONObject obj = new JSONObject();

                                 try {
                                     obj.put("deviceType", 1);
                                     obj.put("step",steps);
                                     obj.put("calorie",cal);
                                     obj.put("dist",distance);

                                     if(mIDeviceCallback != null)
                                         mIDeviceCallback.onParseCallback(0, obj.toString(), true);
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                             }
                         }
                );

        // Step history over the same window; the flatMap turns a null or empty data array into an
        // error, and neither outcome is used further.
        SmartBle.getInstance().getProtocal().readStepHistory((int) (yesterday / 1000),
                (int) (today / 1000),
                0, new IPaceProtocal.IProgress() {
                    @Override
                    public void onProgress(int total, int current) {

                    }

                    @Override
                    public void onEnd(int i) {

                    }
                })
        .flatMap(new FlatMapCallback<History, History>() {
                    @Override
                    public Future<History> onResult(History history) throws Exception {
                        if (history == null || history.getDataArray() == null || history.getDataArray().length == 0) {
                            return FutureUtils.error(new RuntimeException("invalid result"));
                        }

                        return FutureUtils.just(history);
                    }
                })
        .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {

                    }
        })
        .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History stepHistory) {

                    }
        });

        // Current heart rate is requested but the value is not used.
        SmartBle.getInstance().getProtocal().readHeartRate()
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {

                    }
                })
                .success(new SuccessCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {//读取当前的心率数据
                    }
                });

        // Seconds forms of the window, shared by the heart-rate and sleep reads.
        final int yesterday2 = (int) (yesterday / 1000L);
        final int today2 = (int) (today / 1000L);
        SmartBle.getInstance().getProtocal().readHrmHistory(yesterday2, today2, 0, new IPaceProtocal.IProgress() {
            @Override
            public void onProgress(final int totalPackageCount, final int currentPackageIndex) {
                BleLog.i(TAG, "正在获取心率历史记录: " + currentPackageIndex + "/" + totalPackageCount);
            }

            @Override
            public void onEnd(int i) {
                BleLog.i(TAG, "onEnd: " + i);
            }
        })
                .flatMap(new FlatMapCallback<History, History>() {
                    @Override
                    public Future<History> onResult(History history) throws Exception {
                        // Missing or empty data becomes a failure here, so the success handler can
                        // index the array directly.
                        if (history == null || history.getDataArray() == null || history.getDataArray().length == 0) {
                            return FutureUtils.error(new RuntimeException("invalid result"));
                        }

                        return FutureUtils.just(history);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (throwable instanceof BusyException) {
                            BleLog.i(TAG, "设备正忙，请稍候再试");
                        } else {
                            BleLog.i(TAG, "获取心率历史记录失败: " + throwable.toString());
                        }
                    }
                })
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History history) {

                        final int[] datas = history.getDataArray();

                        // Running average seeded with 68 that moves halfway toward each non-zero
                        // sample, weighting recent samples most: for [0, 80, 90] it goes 68, then
                        // (80+68)/2 = 74, then (90+74)/2 = 82. Integer division truncates, and an
                        // all-zero array reports 68.
                        int heartRateCurrent = 68;
                        for (int i = 0; i< datas.length; i++){
                            if (datas[i] != 0){
                                heartRateCurrent = (datas[i] + heartRateCurrent) / 2;
                            }
                        }

                        try {
                            JSONObject obj = new JSONObject();
                            // deviceType 8 carries only the computed HeartRate.
                            obj.put("deviceType", 8);
                            obj.put("HeartRate",heartRateCurrent);
                            if (mIDeviceCallback != null){
                                mIDeviceCallback.onParseCallback(0, obj.toString(), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Unlike the step and heart-rate reads there is no empty-array check, so an empty array
        // reaches the success handler and yields zero totals.
        SmartBle.getInstance().getProtocal().readSleepHistory(yesterday2, today2, 0, new IPaceProtocal.IProgress() {
            @Override
            public void onProgress(int total, int current) {

            }

            @Override
            public void onEnd(int i) {
                BleLog.i(TAG, "onEnd: " + i);
            }
        })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (throwable instanceof BusyException) {
                        } else {
                        }
                    }
                })
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History history) {
                        BleLog.i(TAG, "获取睡眠历史记录成功: " + history);

                        // timeStamp is in seconds: 1 adds 60 seconds of light sleep, 2 adds 60 of
                        // deep sleep, other non-zero values only extend the span, and 0 is
                        // skipped.
                        final int[] data = history.getDataArray();
                        final long timeStamp = history.getTimeStamp();

                        int deepSleep = 0;
                        int lightSleep = 0;
                        boolean sleepStarted = false;
                        int sleepStartIndex = 0;
                        long sleepStartTimeStamp = 0L;
                        int sleepEndIndex = 0;

                        // one sample per minute; any non-zero value counts toward the sleep span
                        for (int i = 0; i < data.length; ++i) {
                            switch (data[i]) {
                                case 0:
                                    break;
                                case 1: {
                                    // The first non-zero sample fixes the start index and its
                                    // time, timeStamp plus 60 seconds per index; later samples
                                    // only move sleepEndIndex.
                                    if (!sleepStarted) {
                                        sleepStartIndex = i;
                                        sleepStarted = true;
                                        sleepStartTimeStamp = 0;
                                        sleepStartTimeStamp += timeStamp;
                                        sleepStartTimeStamp += 60 * i;
                                    }

                                    lightSleep += 60;
                                    sleepEndIndex = i;
                                }
                                break;
                                case 2: {
                                    if (!sleepStarted) {
                                        sleepStartIndex = i;
                                        sleepStarted = true;
                                        sleepStartTimeStamp = 0;
                                        sleepStartTimeStamp += timeStamp;
                                        sleepStartTimeStamp += 60 * i;
                                    }

                                    deepSleep += 60;
                                    sleepEndIndex = i;
                                }
                                break;
                                // Values other than 1 and 2 widen the span but count toward
                                // neither total.
                                default: {
                                    if (!sleepStarted) {
                                        sleepStartIndex = i;
                                        sleepStarted = true;
                                        sleepStartTimeStamp = 0;
                                        sleepStartTimeStamp += timeStamp;
                                        sleepStartTimeStamp += 60 * i;
                                    }

                                    sleepEndIndex = i;
                                }
                                break;
                            }
                        }

                        // End time is the time of the last non-zero sample; with no such sample it
                        // equals timeStamp.
                        long sleepEndTimeStamp = 0;
                        sleepEndTimeStamp += timeStamp;
                        sleepEndTimeStamp += 60 * sleepEndIndex;

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("deviceType", 2);
                            obj.put("deepSleep", deepSleep);
                            obj.put("lightSleep",lightSleep);
                            obj.put("effectDuration",deepSleep + lightSleep);
                            // With data [0,1,1,2,0] and timeStamp T: start index 1, end index 3,
                            // lightSleep 120, deepSleep 60, effectDuration 180, duration (3-1)*60
                            // = 120, start_at (T+60)*1000 and end_at (T+180)*1000 in milliseconds.
                            obj.put("duration",(sleepEndIndex - sleepStartIndex) * 60);
                            obj.put("takeOff",(sleepEndIndex - sleepStartIndex) * 60 - deepSleep - lightSleep);
                            obj.put("start_at",sleepStartTimeStamp * 1000);
                            obj.put("end_at",sleepEndTimeStamp * 1000);

                            if(mIDeviceCallback != null)
                                mIDeviceCallback.onParseCallback(0, obj.toString(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Local offset from UTC in seconds including daylight saving; both parts are milliseconds, so
     * UTC+8 without DST gives 28,800,000 / 1000 = 28800.
     */
    public static int getTimeZoneOffset() {
        final Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }

    @Override
    public String parse(int type, String value) {
        // Always returns null; device data is turned into JSON in getData instead.
        return null;
    }

    /**
     * Big-endian: the first byte lands highest, so {0x01, 0x02} gives 0x01 << 8 | 0x02 = 258, and
     * the 0xff mask keeps negative bytes from spreading sign bits.
     */
    public int bytes2Int(byte[] bytes) {
        int result=0;
        for (int i = 0; i < bytes.length; i++) {
            result |= (bytes[i] &0xff) << ((bytes.length - 1 - i)*8);
        }
        return result;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
        // Only stores the callback that getData results go to; no GATT work happens here.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] value) {
        // Stores the callback and ignores value; nothing is written to the device.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] value) {
        // Stores the callback only; value is not sent.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
        // Stores the callback only; no read is issued.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
        // Stores the callback only; no descriptor is read.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
        // Stores the callback only; notifications are not enabled here.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
        // Stores the callback only, as the other GATT overrides do.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void stopScanBluetooth() {
        // Only resets bleState to 0 and logs; a running platform scan is stopped by its own
        // delayed runnable or, in connectDevice, by a MAC match.
        this.bleState = 0;

        cn.jalvovio.core.lib.bluetooth.log.BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

}
