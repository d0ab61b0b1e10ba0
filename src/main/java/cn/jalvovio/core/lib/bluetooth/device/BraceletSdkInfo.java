/*
 * Drives a wristband through the WristbandApplication SDK and presents it through the DeviceInfo
 * interface. The constructor attaches three listener fields to the SDK scanner, connector and
 * performer, and closeBluetoothGatt detaches them. A connect request sets isConnect and posts
 * CONNECT_MSG, whose handler starts a scan. The scan listener picks the device whose MAC equals
 * deviceMac, stops scanning, and then logs in or binds depending on a preference flag kept per
 * user and MAC. After connecting, the SDK sync delivers daily totals and then real-time health
 * data, and the performer listener turns these into JSON for the most recently stored
 * IDeviceCallback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;
import cn.lorrovel.bluetoothle.scanner.ScanDeviceWrapper;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.bracelet.User;
import com.garmetor.wristband.WristbandApplication;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.IDeviceConnector;
import com.garmetor.wristband.performer.IDevicePerformer;
import com.garmetor.wristband.performer.SimplePerformerListener;
import com.garmetor.wristband.scanner.IDeviceScanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BraceletSdkInfo extends DeviceInfo {

    private final String TAG = BraceletSdkInfo.class.getSimpleName();

    private MMBleGattCallback callback;

    /**
     * Lowercase default, because onScan lowercases the advertised name before testing it against
     * deviceName; a deviceName containing capitals can never match.
     */
    private String deviceName = "hck11s";
    private String deviceMac = "";

    private IScanCallback mIScanCallback;
    private int bleState = 0;

    /**
     * Selects the scan mode: true makes onScan look for the single device whose MAC equals
     * deviceMac and connect to it, false makes it collect every name match for the scan callback.
     * It is cleared on the first MAC match, so later results for the same device cannot start a
     * second connect.
     */
    private boolean isConnect = false;
    /**
     * Limits the heart-rate report to the first nonzero reading after each connectDevice call,
     * which resets it.
     */
    private boolean isGetHeart = false;
    /**
     * Set by every GATT-style override below; the performer listener sends its JSON through
     * whichever callback was stored last and sends nothing while it is null.
     */
    private IDeviceCallback mIDeviceCallback;


    private Context mContext;

    private final BluetoothManager bluetoothManager;
    private IDeviceScanner mDeviceScanner;
    private IDeviceConnector mDeviceConnector;
    private IDevicePerformer mDevicePerformer;
    private User mFakeUser;

    private BluetoothDevice bluetoothDevice;

    /**
     * Only the first connectDevice call on this instance delays the scan start, by 6000 ms; later
     * calls post CONNECT_MSG at once.
     */
    private boolean isFirstConnect = true;
    private final int CONNECT_MSG = 1;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object, and that thread must have a looper. connectDevice uses CONNECT_MSG to
     * defer the start of scanning to this handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_MSG:
                    startScanning();
                    break;
                default:
                    break;
            }

        }
    };

    public BraceletSdkInfo(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BraceletSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        // mContext must be set before getUser, which reads SharedPreferences through it.
        mContext = context;
        getUser();
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        // The SDK is initialised with the application context before any of its scanner, connector
        // or performer getters is called.
        WristbandApplication.init((Application) context.getApplicationContext());
        mDeviceScanner = WristbandApplication.getDeviceScanner();
        WristbandApplication.setDebugEnable(true);
        WristbandApplication.getDeviceScanner().setScanPeriods(1000 * 15);
        // Returns 1000 whatever attempt count tryTimes carries.
        WristbandApplication.getDeviceConnector().setTryTimeStrategy(new TryTimeStrategy() {
            @Override
            public int nextTryTimes(final int tryTimes) {
                return 1000;
            }
        });


        // Listeners are registered once per instance, here, and removed in closeBluetoothGatt;
        // nothing adds them back, so a closed instance receives no more scan, connection or data
        // events.
        mDeviceScanner.addScannerListener(mScannerListener);
        mDeviceConnector = WristbandApplication.getDeviceConnector();
        mDevicePerformer = WristbandApplication.getDevicePerformer();
        mDeviceConnector.addConnectorListener(mConnectorListener);
        mDevicePerformer.addPerformerListener(mPerformerListener);

    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        if (mDeviceConnector.isConnect()) {
            mDeviceConnector.close();
        }
        // Dropping a pending CONNECT_MSG keeps a queued scan from starting after the close, for
        // example one still inside the 6000 ms delay of a first connectDevice.
        mHandler.removeMessages(CONNECT_MSG);
        mDeviceScanner.removeScannerListener(mScannerListener);
        mDeviceConnector.removeConnectorListener(mConnectorListener);
        mDevicePerformer.removePerformerListener(mPerformerListener);
    }

    private void startScanning() {
        // Each scan starts with an empty inherited result map, so onScanResult reports only
        // devices seen in the current scan.
        mScanDeviceLists.clear();
        mDeviceScanner.start();
    }

    private void stopScanning() {
        mDeviceScanner.stop();
        // Stopping a scan also closes real-time health data, using the same argument 0 that
        // openHealthyRealTimeData receives at the end of a daily-total sync.
        mDevicePerformer.closeHealthyRealTimeData(0);

    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // Updates both the base class and this class's copies, which onScan and the binding key
        // read.
        super.setDevice(deviceName, deviceMac);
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(IScanCallback iScanCallback, long scanTime) {
        BleLog.e(TAG, "scanBluetooth deviceMac====" + scanTime);
        mIScanCallback = iScanCallback;
        // Clearing isConnect puts onScan into list mode; scanTime is only logged.
        isConnect = false;
        startScanning();
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback iScanCallback, Activity mActivity, View alertDialogView) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        this.callback = callback;
        this.mIScanCallback = iScanCallback;
        bleState = 2;
        isConnect = true;
        isGetHeart = false;
        // initUser runs before CONNECT_MSG is posted, so mFakeUser is ready by the time a scan
        // match calls connect().
        initUser();

        if (isFirstConnect) {
            isFirstConnect = false;
            mHandler.sendEmptyMessageDelayed(CONNECT_MSG, 6000);
        } else {
            mHandler.sendEmptyMessage(CONNECT_MSG);
        }
    }


    private void connect() {
        // A stored true means this user and MAC connected before, so the login path is taken;
        // otherwise the band is bound. onConnect stores true, and a successful unbind stores
        // false.
        if (isUserBound()) {
            mDeviceConnector.connectWithLogin(bluetoothDevice, mFakeUser);
        } else {
            mDeviceConnector.connectWithBind(bluetoothDevice, mFakeUser);
        }
    }

    private boolean isUserBound() {
        // The key is the user id string followed by the MAC, for example user "100" and MAC
        // "AA:BB:CC:DD:EE:FF" give "100AA:BB:CC:DD:EE:FF"; a missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(getUser() + deviceMac, false);
    }

    private void setUserBound(boolean isBound) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit().putBoolean(getUser() + deviceMac, isBound).apply();
    }

    private String getUser() {

        // Falls back to "100" both when the preference file is unavailable and when the key is
        // absent.
        String personId = "100";
        SharedPreferences shp = mContext.getSharedPreferences(
                "MIAO_HEAL_SP", 0);
        if (null != shp) {
            personId = shp.getString(
                    "miao_plus_user_id", "100");
        }

        Log.e(TAG, "connextDevice user====" + personId);
        return personId;
    }

    private void initUser() {
        mFakeUser = new User();
        mFakeUser.setId(100);
        // Height, weight and birthday come from the inherited personBean, and the birthday must be
        // in yyyy-MM-dd form.
        mFakeUser.setHeight(personBean.getHeight());
        mFakeUser.setWeight(personBean.getWeight());
        try {
            mFakeUser.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .parse(personBean.getBirthday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mFakeUser.setWearLeft(true);
    }


    /**
     * 发现服务回调
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Only stores the callback. The SDK handles the GATT work, so this override and the ones
        // below just record where parsed results should go.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] item) {
        this.mIDeviceCallback = mIDeviceCallback;

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] item) {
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

    @Override
    public void stopScanBluetooth() {
        stopScanning();
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }


    @Override
    public String parse(int uuidType, String data) {
        // Returns null; this class reports data through the performer listener rather than through
        // parse.
        return null;
    }

    private ScannerListener mScannerListener = new ScannerListener() {
        @Override
        public void onScan(ScanDeviceWrapper device) {
            BluetoothDevice tmpDevice = device.getDevice();
            BleLog.e(TAG, "device" + "   " + tmpDevice.getName());

            // Devices that advertise no name are skipped.
            if (tmpDevice.getName() != null && tmpDevice.getName().toLowerCase().contains(deviceName)) {
                String mDeviceName = tmpDevice.getName();
                String mDeviceMac = tmpDevice.getAddress();

                if (isConnect) {
                    // Connect mode ignores every candidate except the exact MAC. equals is
                    // case-sensitive, so deviceMac must use the same letter case as getAddress.
                    if (mDeviceMac.equals(deviceMac)) {
                        isConnect = false;
                        // bluetoothDevice is stored before connect() reads it, and scanning is
                        // stopped before the connect call.
                        bluetoothDevice = tmpDevice;
                        BleLog.e(TAG, "bluetoothDevice" + "   " + bluetoothDevice);
                        stopScanning();
                        connect();
                    }
                } else {
                    HashMap<String, Object> deviceLists = new HashMap<>();
                    deviceLists.put("device", tmpDevice);
                    deviceLists.put("name", mDeviceName);
                    deviceLists.put("mac", mDeviceMac);

                    // Keyed by "name:mac", so a repeat sighting keeps the first entry, but the
                    // whole map is still reported again on every matching result.
                    if (!mScanDeviceLists.containsKey(mDeviceName + ":" + mDeviceMac)) {
                        mScanDeviceLists.put(mDeviceName + ":" + mDeviceMac, deviceLists);
                    }

                    if (mIScanCallback != null) {
                        BleLog.e(TAG, "mScanDeviceLists size" + "   " + mScanDeviceLists.size());
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }

            }
        }

        @Override
        public void onStop() {
            // When the SDK ends a scan itself, stopScanning also closes real-time data, just as a
            // manual stop does.
            stopScanning();
        }

    };
    private ConnectorListener mConnectorListener = new ConnectorListener() {
        @Override
        public void onConnect(WristbandConfig config) {
            // Any successful connection, by login or by bind, marks this user and MAC as bound, so
            // the next connect takes the login path.
            setUserBound(true);
            // callback comes from connectDevice. Both success events are sent at once with null as
            // the first argument, and a data sync is then requested; its boolean result is only
            // logged.
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
            if (mDevicePerformer.syncData()) {
                BleLog.e(TAG, "prepare_sync");
            } else {
                BleLog.e(TAG, "sync_data_cmd_failed");
            }
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // The SDK errorCode is not passed on; the failure always carries a ConnectException
            // built from null and 0.
            callback.onConnectFailure(new ConnectException(null, 0));
        }

        @Override
        public void onDisconnect(boolean isActiveDisconnect, boolean isException) {
        }
    };
    private SimplePerformerListener mPerformerListener = new SimplePerformerListener() {
        @Override
        public void onCommandSend(boolean success, int command) {
            Log.e(TAG, "onCommandSend  success:" + success + "   commandType:" + command);
        }

        @Override
        public void onResponseBattery(final int percent, final int state) {
            Log.e(TAG, "onResponseBattery  percentage:" + percent + "    charging:" + state);
        }

        @Override
        public void onFindPhone() {
            Log.e(TAG, "onFindPhone");
        }

        @Override
        public void onUserUnBind(boolean success) {
            BleLog.e(TAG, "onUserUnBind  success:" + success);
            if (success) {
                setUserBound(false);
            }
        }

        @Override
        public void onSyncDataStart(final int state) {
            if (state == 0) {
                BleLog.e(TAG, "SYNC_STARTED");
            } else {
                BleLog.e(TAG, "SYNC_FILED");
            }
        }

        @Override
        public void onSyncDataEnd(boolean success) {
            BleLog.d(TAG, "onSyncDataEnd:" + success);
        }

        @Override
        public void onResultHealthyRealTimeData(int heartRate, int bloodOxygen, int highBloodPressure, int lowBloodPressure, int ecg) {
            // Zero readings are ignored. Only the first nonzero heart rate after connectDevice is
            // sent, as JSON with deviceType 8 and HeartRate.
            if (heartRate != 0) {
                if (!isGetHeart) {
                    isGetHeart = true;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceType", 8);
                        object.put("HeartRate", heartRate);
                        if (mIDeviceCallback != null) {
                            mIDeviceCallback.onParseCallback(0, object.toString(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onSyncDataResult(List<SyncRawData> list) {
            // Reads the first record's type for logging only. The list must hold at least one
            // entry, since get(0) on an empty list throws IndexOutOfBoundsException.
            int dataType = list.get(0).getType();
            BleLog.d(TAG, "dataType:" + dataType + "  size:" + list.size());
        }

        @Override
        public void onSyncDataTodayTotalData(TodayTotalData total) {
            // total is logged before its null check; a null total is logged as "null".
            Log.d(TAG, "TodayTotalData:" + total);


            /**
             * 总计
             */
            if (total != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 2);
                    // Sleep values are multiplied by 60, and both effectDuration and duration hold
                    // the deep and light sum: deep 90 and light 150 give 5400, 9000 and 14400.
                    object.put("deepSleep", total.getDeepSleep() * 60);
                    object.put("lightSleep", total.getLightSleep() * 60);
                    object.put("effectDuration", total.getDeepSleep() * 60 + total.getLightSleep() * 60);
                    object.put("duration", total.getDeepSleep() * 60 + total.getLightSleep() * 60);
                    object.put("takeOff", 0);
                    // Sleep and step results go out as two separate onParseCallback calls, sleep
                    // first, and each is skipped while no callback is stored.
                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, object.toString(), true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject jsoStep = new JSONObject();
                try {
                    jsoStep.put("deviceType", 1);
                    jsoStep.put("step", total.getSteps());
                    jsoStep.put("calorie", total.getCalories());
                    jsoStep.put("dist", total.getDistance());

                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, jsoStep.toString(), true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs even when total is null, so every daily-total result ends by opening real-time
            // health data.
            mDevicePerformer.openHealthyRealTimeData(0);
        }
    };
}
