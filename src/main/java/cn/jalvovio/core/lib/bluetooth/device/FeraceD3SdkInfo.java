/*
 * Adapts the wristband SDK's BluetoothWristManager to the app's DeviceInfo contract: the
 * constructor initializes the SDK and, once it succeeds, registers this object for connection and
 * data events. scanBluetooth and connectDevice both start a vendor scan whose timeout runnable on
 * mainHandler either reports the collected devices or a failed connection, depending on the
 * isConnect and connectSuccess flags. onScanSuccess connects to the device whose address equals
 * deviceMac, and onConectListener relays the connection state to the MMBleGattCallback and writes
 * a bind command after services are discovered. A successful bind starts a sport sync, sport data
 * queues a heart-rate sync, and sleep, sport and heart-rate results are turned into JSON and
 * passed to the IDeviceCallback recorded by the read, write and notify methods.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.HeartrateBean;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportsBean;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IAutoConnectListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.manager.BluetoothWristManager;
import com.android.mltcode.blecorelib.manager.Callback;
import com.android.mltcode.blecorelib.manager.DataManager;
import com.android.mltcode.blecorelib.manager.IBleDevice;
import com.android.mltcode.blecorelib.mode.CallbackMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceUUIDFilter;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk相关代码
 */
public class FeraceD3SdkInfo extends DeviceInfo implements IConnectListener,
        BleDataListener, IAutoConnectListener, WristScannerListener {

    /**
     * Written into the matched device's rssi field just before onScanSuccess calls connect on it.
     */
    private static final int CONNECT_RSSI = 23;

    private final String TAG = FeraceD3SdkInfo.class.getSimpleName();

    private Context mContext;

    private String deviceName = "";

    /**
     * Address that onScanSuccess compares against each scan result to choose the device to connect
     * to.
     */
    private String deviceMac = "";


    /**
     * Receives connect success or failure and the services-discovered event; it is set by
     * connectDevice.
     */
    private MMBleGattCallback callback;

    /**
     * Target of every parsed JSON result; whichever read, write or notify method ran last decides
     * which callback this is.
     */
    private IDeviceCallback mIDeviceCallback;

    private IScanCallback mIScanCallback;

    /**
     * True for a scan started by connectDevice and false for one started by scanBluetooth; the
     * scan timeout uses it to choose between reporting a failure and delivering the scan list.
     */
    private boolean isConnect = false;

    /**
     * Set once services are discovered, so that a connect-mode scan timeout that fires afterwards
     * does not report a failure.
     */
    private boolean connectSuccess = false;

    /**
     * Kept so that a new scan can cancel the previous scan's pending timeout.
     */
    private Runnable scanTimeout;

    private Command command = null;

    private int sleepDeepY = 0;

    private int sleepLightY = 0;

    private int takeOffY = 0;

    private String start_at = "";

    private String end_at = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public FeraceD3SdkInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);

        this.mContext = context;

        // Pushes the field values into the superclass so that both copies start out equal.
        setDeviceName(deviceName);

        setDeviceMac(deviceMac);

        // Initialization is asynchronous, so listeners are not registered yet when the constructor
        // returns.
        initSdk();
    }

    public FeraceD3SdkInfo(Context context) {
        this(context, null);
    }

    private void initSdk() {
        // Registration happens only inside the success callback. If initialization fails, no
        // connection or data events reach this object.
        BluetoothWristManager.getInstance()
                .initialize(mContext.getApplicationContext(),
                        new InitializeListener() {
                            @Override
                            public void onInitializeSuccess() {
                                // 设置连接的监听IConnectListener
                                BluetoothWristManager.getInstance()
                                        .getBleDevice()
                                        .registerConnectListener(
                                                FeraceD3SdkInfo.this);
                                // 设置数据监听BleDataListener
                                BluetoothWristManager.getInstance()
                                        .getBleDevice()
                                        .registerDataListenr(
                                                FeraceD3SdkInfo.this);

                                // Turns on the SDK's auto-reconnect, with this object as the
                                // IAutoConnectListener for its progress.
                                BluetoothWristManager.getInstance()
                                        .getBleDevice().setAutoConnect(true, 5, FeraceD3SdkInfo.this);

                            }

                            @Override
                            public void onInitializeFailure(String reason) {

                            }
                        });
    }

    @Override
    public void closeBluetoothGatt() {
        // Checks the SDK device for null before disconnecting.
        if (BluetoothWristManager.getInstance().getBleDevice() != null) {
            BluetoothWristManager.getInstance().getBleDevice().disconnect();
        }
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // Stores the values in the superclass and also keeps local copies, because the local
        // deviceMac is what onScanSuccess matches on.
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
    public void scanBluetooth(IScanCallback callback, long period) {
        this.mIScanCallback = callback;

        // Discovery mode clears the old results and resets both flags, so the timeout delivers the
        // list instead of a connection failure.
        mScanDeviceLists.clear();

        isConnect = false;
        connectSuccess = false;

        scanDevice(period);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. The
     * message codes are 1 for sport, 2 for sleep and 3 for heart rate, and each builds the
     * matching sync request bytes and writes them through initCommand.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initCommand(DataManager.getSyncRealdateBytes(SyncDataMode.SPORT, true));
            } else if (msg.what == 2) {
                initCommand(DataManager.getSyncRealdateBytes(SyncDataMode.SLEEP, true));
            } else if (msg.what == 3) {
                initCommand(DataManager.getSyncRealdateBytes(SyncDataMode.HEARTRATE, true));
            }
        }
    };

    private void scanDevice(long period) {
        // Scan results arrive in onScanSuccess. The timeout posted below is what ends the scan if
        // no matching device stops it first.
        BluetoothWristManager.getInstance().startWristScanner(new BluetoothDeviceUUIDFilter(), this);

        // Cancels the previous timeout, so that only the latest scan's period stops the scanner
        // and reports a result.
        if (scanTimeout != null) {
            mainHandler.removeCallbacks(scanTimeout);
        }
        scanTimeout = new Runnable() {
            @Override
            public void run() {

                BluetoothWristManager.getInstance().stopWristScanner();
                // In connect mode, a failure is reported only if service discovery was never
                // reached during the scan window. In scan mode, the collected list is delivered
                // instead.
                if (isConnect) {
                    // 搜索结束后，假如是没有可连接的设备，连接就失败了
                    if (callback != null && !connectSuccess) {
                        BleLog.e(TAG, "onConnectFailure1111  ");
                        callback.onConnectFailure(null);
                    }
                } else {
                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }
        };
        mainHandler.postDelayed(scanTimeout, period);
    }

    @Override
    public void connectDevice(MMBleGattCallback cb, IScanCallback scb,
                              Activity activity, View view) {
        callback = cb;
        mIScanCallback = scb;
        isConnect = true;
        connectSuccess = false;
        // Connect mode scans for up to 15000 ms. The connection itself is started in onScanSuccess
        // when the address of a result equals deviceMac.
        scanDevice(15000L);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as a
     * string. On a parse error it returns an empty string.
     */
    private String dateToStamp(String s) {
        String res = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            long ts = date.getTime();
            res = String.valueOf(ts);
        }
        return res;
    }

    /**
     * The SDK performs GATT operations itself, so this method and the ones below only record which
     * IDeviceCallback receives parsed results, and their data arguments are not used.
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

    @Override
    public String parse(int cmdtype, String result) {
        return null;
    }

    @Override
    public void onDataCallback(Callback data) {
        BleLog.i(TAG, "callback.mode===" + data.mode);
        if (data.mode == CallbackMode.BIND_RESULT) {
            // SUCCESS schedules the sport sync (message 1) two seconds later. WAIT means the user
            // must confirm on the band, and any other result is only logged.
            if (((BindResult) data.data).result == ResultMode.SUCCESS) {
                BleLog.i(TAG, "绑定成功,userId");

                mainHandler.sendEmptyMessageDelayed(1, 2000);
            } else if (((BindResult) data.data).result == ResultMode.WAIT) {
                BleLog.i(TAG, "请在手环上点击确定");
            } else {// fail
                BleLog.i(TAG, "绑定失败");
            }
        }

        if (data.mode == CallbackMode.SLEEP_DATA) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            SleepBean sleepBean = (SleepBean) data.data;
            BleLog.i(TAG, "sleepbean start time="
                    + sdf.format(new Date(sleepBean.getStartTime())));
            BleLog.i(TAG, "sleepbean end time="
                    + sdf.format(new Date(sleepBean.getEndTime())));
            BleLog.i(TAG,
                    "sleepBean.getDeepSleepTime()=="
                            + sleepBean.getDeepSleepTime());
            BleLog.i(TAG,
                    "sleepBean.getLightSleepTime()=="
                            + sleepBean.getLightSleepTime());
            BleLog.i(TAG,
                    "sleepBean.getWakeupTime()=="
                            + sleepBean.getWakeupTime());

            BleLog.i(TAG, "sleepBean.getDate()=="
                    + sleepBean.getDate());

            BleLog.i(TAG,
                    "-------------------------------------------------------");

            // Durations are in seconds via getTime. For example, deep "1:30" gives 5400 and light
            // "2:15" gives 8100, so effectDuration is 13500, and a wakeup time of "0:10" adds 600
            // to give a duration of 14100.
            JSONObject object = new JSONObject();
            try {
                object.put("deviceType", 2);

                long deep = getTime(sleepBean.getDeepSleepTime());
                long light = getTime(sleepBean.getLightSleepTime());
                long takeOff = getTime(sleepBean.getWakeupTime());

                object.put("deepSleep", deep);
                object.put("lightSleep", light);
                object.put("effectDuration", deep + light);
                object.put("duration", deep + light + takeOff);
                object.put("takeOff", takeOff);

                // The start and end times are the bean's raw values, which are also the values fed
                // to new Date above for logging.
                object.put("start_at", sleepBean.getStartTime());
                object.put("end_at", sleepBean.getEndTime());

            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, object.toString(), true);

            }

            // The individual sleep segments are only logged and are not included in the JSON.
            for (Sleep sleep : sleepBean.getSleepList()) {
                BleLog.i(
                        TAG,
                        "sleep start time="
                                + sdf.format(new Date(sleep.getStartTime())));
                BleLog.i(TAG,
                        "sleep end time="
                                + sdf.format(new Date(sleep.getEndTime())));
            }
            DebugLogger
                    .e(TAG,
                            "------------------------------------------------------------");
        }

        if (data.mode == CallbackMode.SPORTS_DATA) {

            SportsBean sportsBean = (SportsBean) data.data;

            // Builds today's date as the year, a two-digit month and the unpadded day, joined with
            // dashes, to compare with the bean's date string.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 gives the calendar month number, for
            // example 2 becomes 3.
            int month = cal.get(Calendar.MONTH);
            month = month == 12 ? 0 : month + 1;
            int day = cal.get(Calendar.DATE);
            String date = year + "-" + String.format("%02d", month) + "-" + day;
            BleLog.i(TAG, "date=" + date);
            BleLog.i(TAG, "sportsBean.getDate()=" + sportsBean.getDate());
            // The heart-rate sync (message 3) is queued two seconds later whether or not the
            // record is for today.
            mainHandler.sendEmptyMessageDelayed(3, 2000);
            // Only a record whose date string equals today's is forwarded. Records for other days
            // are logged and dropped.
            if (date.equals(sportsBean.getDate())) {
                BleLog.i(TAG, "step=" + sportsBean.getStep());
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 1);
                    object.put("step", sportsBean.getStep());
                    object.put("calorie", sportsBean.getCalorie());
                    object.put("dist", sportsBean.getDistance());

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, object.toString(), true);
                }
            }
        }
        if (data.mode == CallbackMode.HEART_RATE) {// 心率数据，实时心率也会通过此回调抛出，解析的时候注意解析

            HeartrateBean heartrateBean = (HeartrateBean) data.data;
            BleLog.i(TAG, "getHeartrate=" + heartrateBean.getHeartrate());
            // A zero reading returns before any JSON is built, so the callback never sees it.
            if (heartrateBean.getHeartrate() == 0) {
                return;
            }
            BleLog.i(
                    TAG,
                    "------------------------------------------------------------");
            JSONObject object = new JSONObject();
            try {
                object.put("deviceType", 8);
                object.put("HeartRate", heartrateBean.getHeartrate());
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, object.toString(), true);

            }

        }
    }

    /**
     * Converts an "H:M" string to seconds. For example, "7:45" gives 7*3600 + 45*60 = 27900. An
     * empty string, a string without a colon, or one that does not split into exactly two parts
     * gives 0, and a non-numeric part throws NumberFormatException.
     */
    private long getTime(String time) {
        long second = 0;
        if (!TextUtils.isEmpty(time) && time.contains(":")) {
            String[] days = time.split(":");
            int length = days.length;

            int hourInt = 0;
            int minutesInt = 0;
            if (length == 2) {
                hourInt = Integer.parseInt(days[0]);
                minutesInt = Integer.parseInt(days[1]);
            }
            second = hourInt * 60 * 60 + minutesInt * 60;
        }
        return second;
    }

    private void initCommand(byte[] commands) {
        BleLog.i(TAG, "initCommand====" + !isEmptyDevice());
        // Wraps the request bytes in a new Command and writes them only when the SDK has a device.
        // The reply callbacks only log the command tag.
        command = Command.newInstance();
        command.data = commands;
        if (command != null && command.data != null && BluetoothWristManager.getInstance().getBleDevice() != null) {
            BluetoothWristManager.getInstance().getBleDevice().writeData(new OnReplyCallback() {

                @Override
                public void success(CmdHandler cmdHandler, Command command,
                                    Object object) {
                    Log.e("callback", "callback success;" + command.tag);
                }

                @Override
                public void error(CmdHandler cmdHandler, Command command,
                                  String msg) {
                    Log.e("callback",
                            "commandTag:" + command.tag + ";errorMsg:" + msg);

                }

                @Override
                public boolean timeout(CmdHandler cmdHandler, Command command) {
                    Log.e("callback", "callback timeout;" + command.tag);
                    return false;
                }
            }, command);
        }

    }

    /**
     * Returns true when the SDK has a device, and logs a prompt to bind when it does not.
     */
    private boolean isEmptyDevice() {
        if (BluetoothWristManager.getInstance().getBleDevice() == null) {
            BleLog.i(TAG, "请先绑定设备");
        }
        return BluetoothWristManager.getInstance().getBleDevice() != null;
    }


    @Override
    public void onConectListener(IBleDevice.DeviceStatus deviceStatus) {
        // CONNECTED reports success with code 2, NONE or DISCONNECT report a failure, and the
        // intermediate states are only logged.
        if (deviceStatus == IBleDevice.DeviceStatus.CONNECTED) {
            BleLog.i(TAG, "连接成功");
            if (callback != null) {
                callback.onConnectSuccess(null, 2);
            }
        } else if (deviceStatus == IBleDevice.DeviceStatus.CONNECTING) {
            BleLog.i(TAG, "连接中...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.DISCOVERSERVICESING) {
            BleLog.i(TAG, "正在获取服务...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.NONE
                || deviceStatus == IBleDevice.DeviceStatus.DISCONNECT) { // 未连接
            if (callback != null) {
                callback.onConnectFailure(null);
            }
            BleLog.e(TAG, "onConnectFailure222  ");
            BleLog.i(TAG, "未连接...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.DISCOVERSERVICES_COMPLETED) { // 服务连接完成
            BleLog.i(TAG, "绑定...");
            // The bind command is written off the main thread. Its outcome comes back as
            // BIND_RESULT in onDataCallback, which starts the sync chain.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Command command = Command.newInstance();
                    int userId = 123;// 以用户的设备id为例
                    command.data = DataManager.getBindDeviceBytes(
                            String.valueOf(userId), "A1:45:88:33:DD:22", false);
                    BluetoothWristManager.getInstance().getBleDevice()
                            .writeData(command);
                }
            }).start();
            // Reports discovery with code 3, then sets connectSuccess so the pending scan timeout
            // will not also report a failure.
            if (callback != null) {
                callback.onServicesDiscovered(null, 3);
            }
            connectSuccess = true;
        }
    }

    @Override
    public void onScanSuccess(ExtendedBluetoothDevice extendedBluetoothDevice) {
        BluetoothDevice device = extendedBluetoothDevice.device;
        if (device != null) {
            Log.e(TAG, "onSearchOneDevice,name:" + device.getName() + " mac:" + device.getAddress());

            String name = device.getName();
            String mac = device.getAddress();

            // A matching address stops the scan and connects at once. The connection's progress
            // then arrives through onConectListener.
            if (mac != null && mac.equals(deviceMac)) {
                BluetoothWristManager.getInstance().stopWristScanner();
                extendedBluetoothDevice.isBonded = true;
                extendedBluetoothDevice.rssi = CONNECT_RSSI;
                extendedBluetoothDevice.connect();
            } else {
                // 加入搜索列表
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // Non-matching devices are keyed as "name:mac", and only the first sighting of
                // each key is kept, with a null device entry.
                hashMap.put("device", null);
                hashMap.put("name", name);
                hashMap.put("mac", mac);
                if (!mScanDeviceLists.containsKey(name + ":" + mac)) {
                    mScanDeviceLists.put(name + ":" + mac, hashMap);
                }
            }
        }
    }

    /**
     * Scan failures, scanner status, auto-connect progress and per-address failures are received
     * without any action, so a scan that finds nothing shows up only through the scan timeout.
     */
    @Override
    public void onScanFailure(String status) {

    }

    @Override
    public void onScannerStatus(ScannerStatus scannerStatus) {

    }

    @Override
    public void onAutoConnectStateChange(boolean heConnecting, int times) {

    }

    @Override
    public void onConnectFailure(String address) {

    }

    @Override
    public void onCallbackFailure(String reason) {

    }
}
