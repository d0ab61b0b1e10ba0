/*
 * Gives an app one entry point to initialise the scale SDK, build devices and users from raw
 * input, scan, connect, disconnect and receive measurement data. Initialisation runs loadInitFile
 * in a background InitTask. That decrypts and parses a config file and may fetch a newer copy from
 * the server; finishInit then checks the app id and package and sets the static sdkInitialized
 * flag, which most public calls test first. Callers learn results only through QNResultCallback
 * codes copied from the static lastStatus, which each check overwrites. Scan, connection and data
 * events come back through LocalBroadcastManager receivers that this class registers, replaces and
 * keeps supplied with the current device and user.
 */
package com.yolanda.health.qnblesdk.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.ServiceUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.constant.QNUnit;
import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;
import com.yolanda.health.qnblesdk.util.SdkFileUtils;
import com.yolanda.health.qnblesdk.util.ConfigParser;
import com.yolanda.health.qnblesdk.util.NetUtils2;
import com.yolanda.health.qnblesdk.util.WeightFormatter;
import com.yolanda.health.qnblesdk.util.AppLogger;
import com.yolanda.health.qnblesdk.util.PreferenceStore;
import com.yolanda.health.qnblesdk.util.ShapeGoalUtils;
import com.yolanda.health.qnblesdk.util.WeakTargetTask;
import com.yolanda.health.qnblesdk.util.DateUtils;
import com.yolanda.health.qnblesdk.util.ScaleConfigStore;
import com.yolanda.health.qnblesdk.model.FileData;
import com.yolanda.health.qnblesdk.convert.ConvertUtil;
import com.yolanda.health.qnblesdk.convert.ConfigManager;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.listener.QNLogListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Only getInstance creates objects of this class, because the constructor is private, so all
 * callers in a process share one set of receivers, listeners and connection state.
 */
public class QNBleApi implements QNUnit {
    /**
     * Scan id that startBleDeviceDiscovery passes to BleScanService.startScan for every scan it
     * starts.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Used only to post delayed Runnables (200 ms in startBleDeviceDiscovery and disconnectByMac)
     * and handed to DeviceScanReceiver; its handleMessage does nothing with plain messages.
     */
    private WeakContextHandler handler;
    private String appId;
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Keyed by appId, it stores the time in milliseconds of the last server config fetch, which
     * requestInitData uses to skip the network for 30 minutes.
     */
    private PreferenceStore prefsStore;
    private com.yolanda.health.qnblesdk.receiver.DataEventReceiver dataReceiver;
    private com.yolanda.health.qnblesdk.receiver.DeviceScanReceiver discoveryReceiver;
    /**
     * Filled from the config file's comma-separated package list in decodeFileData; when it is
     * empty, checkAppIdAndPackage lets any package pass.
     */
    private List<String> allowedPackages;
    /**
     * MAC addresses for which registerWiFiBleDevice reports OK at once without sending a request;
     * the same list object is handed to WiFiRegisterTask.
     */
    private List<String> registeredMacs;
    private Context appContext;
    private com.yolanda.health.qnblesdk.receiver.BleEventReceiver connectionReceiver;
    /**
     * Set by connectDevice only after every check passes, and cleared by disconnectByMac after its
     * delay or when a new connect starts from a disconnected state. disconnectByMac compares
     * against it.
     */
    private QNBleDevice connectedDevice;
    /**
     * Kept alongside connectedDevice so that a DataEventReceiver built later in setDataListener
     * still gets the user of the running connection.
     */
    private QNUser connectedUser;
    /**
     * Holds the caller's init callback only while an InitTask runs; InitTask skips loading when it
     * is null, and onPostExecuteTarget clears it afterwards.
     */
    private QNResultCallback initCallback;
    /**
     * Shared by every instance and method: each failed or passed check overwrites it. Until
     * initSdk succeeds, calls that test sdkInitialized report this value, which starts as
     * ERROR_NOT_INIT_SDK.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * Set true only in finishInit after the app id and package checks pass; checkAppIdAndPackage
     * resets it to false first, so a re-init that fails also locks out later calls.
     */
    static boolean sdkInitialized;

    /**
     * Handler whose only state is a weak reference to the application context. It is built with
     * the no-argument Handler constructor, so it runs Runnables on the looper of the thread that
     * first called getInstance.
     */
    private static class WeakContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public WeakContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns in both branches, so messages are ignored; posted Runnables run without
            // going through this method.
            if (contextRef.get() == null) {
                return;
            }
        }
    }

    /**
     * The lint warning is suppressed because the static instance holds a Context; the constructor
     * keeps only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Creates the instance on the first call only; later calls keep the first instance
         * whatever context they pass.
         */
        private static void ensureInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Runs the first loadInitFile call off the calling thread, so initSdk returns before the init
     * callback fires. That callback is invoked from inside runInBackground, or from later steps
     * that loadInitFile triggers.
     */
    private static class InitTask extends WeakTargetTask<String, Integer, Void, QNBleApi> {
        public InitTask(QNBleApi api) {
            super(api);
        }

        @Override
        protected Void runInBackground(QNBleApi api, String... params) {
            // The single parameter is the config file path chosen by initSdk; an empty path or a
            // missing callback only logs, and the caller is never called back.
            String path = params[0];
            if (!TextUtils.isEmpty(path) && api.initCallback != null) {
                // The false flag marks this as the app-supplied file, which lets decodeFileData go
                // on to a server check when the file's server type is 0.
                api.loadInitFile(params[0], false, api.initCallback);
                return null;
            }
            AppLogger.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + path);
            return null;
        }

        @Override
        protected void onPreExecuteTarget(QNBleApi api) {
        }

        @Override
        protected void onPostExecuteTarget(QNBleApi api, Void result) {
            // Clears the callback once loading has returned, so a later initSdk call must supply
            // its own callback.
            api.initCallback = null;
        }
    }

    /**
     * Saves a default QNConfig into ConfigManager so that getConfig and connectDevice find a
     * config even before the app sets one.
     */
    private QNBleApi(Context context) {
        allowedPackages = new ArrayList<>();
        registeredMacs = new ArrayList<>();
        appContext = context.getApplicationContext();
        handler = new WeakContextHandler(context.getApplicationContext());
        prefsStore = PreferenceStore.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().saveConfig(new QNConfig());
    }

    /**
     * Passes only the application context on, so the singleton never keeps an Activity alive.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.ensureInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Turns a raw scan result into a QNBleDevice. It returns null and reports through the callback
     * when the SDK is not initialised, an argument is null, or the scan record cannot be parsed. A
     * null callback returns null with only a log entry.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bleDevice, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "buildDevice--callback==null");
            return null;
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (bleDevice == null || scanRecord == null) {
            AppLogger.logAndWrite("QNBleApi", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            // fromScanRecord returns null when the advertisement data is not usable, which is
            // reported as ERROR_ILLEGAL_ARGUMENT.
            QNBleDevice qNDevice = new QNBleDevice().fromScanRecord(bleDevice, rssi, scanRecord);
            if (qNDevice == null) {
                AppLogger.logAndWrite("QNBleApi", "buildDevice--广播数据异常");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            return qNDevice;
        }
    }

    /**
     * Validates every user field in a fixed order and stops at the first failure, setting
     * lastStatus to a field-specific error. Out-of-range ages are the only values corrected rather
     * than rejected. A user is returned only when every check passes, and connectDevice expects a
     * user built this way.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double offset, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "buildUser--callback==null");
            return null;
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (userShape == null) {
            AppLogger.error("QNBleApi", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (userGoal == null) {
            AppLogger.error("QNBleApi", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (userId == null) {
            AppLogger.error("QNBleApi", "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (height < 40 || height > 240) {
            lastStatus = CheckStatus.ERROR_USER_HEIGHT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.debug("QNBleApi", "buildUser--用户身高设置异常");
            return null;
        } else if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            AppLogger.error("QNBleApi", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            // A negative age, for example from a birthday in the future, is an error. Ages outside
            // 3..80 are clamped, and the birthday is rewritten to match.
            int age = DateUtils.getAge(birthday);
            if (age < 0) {
                AppLogger.error("QNBleApi", "buildUser--设置birthDay异常;birthDay:" + DateUtils.formatDate(birthday));
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            // Example: a birthday giving age 1 becomes age 3, and birthday is replaced by
            // DateUtils.birthDayForAge(3), so the built user carries the clamped date rather than
            // the original.
            if (age < 3) {
                AppLogger.error("QNBleApi", "buildUser--age<3;birthDay:" + DateUtils.formatDate(birthday));
                age = 3;
                birthday = DateUtils.birthDayForAge(age);
            }
            if (age > 80) {
                AppLogger.error("QNBleApi", "buildUser--age>80;birthDay:" + DateUtils.formatDate(birthday));
                age = 80;
                birthday = DateUtils.birthDayForAge(age);
            }
            // Only 0 and 1 are accepted for athleteType; the shorter overloads always pass 0.
            if (athleteType != 0 && athleteType != 1) {
                lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (ShapeGoalUtils.getShapeGoalScore(userShape, userGoal) == -1) {
                AppLogger.error("QNBleApi", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else if (offset < 0.0d) {
                AppLogger.error("QNBleApi", "buildUser--clothesWeight:" + offset);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            } else {
                QNUser user = new QNUser().build(userId, height, gender, birthday, athleteType, userShape, userGoal, offset);
                AppLogger.debug("QNBleApi", "构建用户:" + user);
                return user;
            }
        }
    }

    /**
     * Same as the full overload with an offset of 0.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, 0.0d, callback);
    }

    /**
     * Uses SHAPE_NONE, GOAL_NONE and an offset of 0, keeping the given athlete type.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0d, callback);
    }

    /**
     * Uses athleteType 0 and an offset of 0 with the given shape and goal.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0, userShape, userGoal, 0.0d, callback);
    }

    /**
     * Shortest form: athleteType 0, SHAPE_NONE, GOAL_NONE and an offset of 0.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0d, callback);
    }

    /**
     * Starts a connection by launching a background service for the device. It requires an
     * initialised SDK, a device with a MAC, a user, a data listener set through setDataListener,
     * and no connection in progress or established. On success it stores the device and user and
     * points both receivers at them. The OK result means the service started, not that the scale
     * is connected; connection progress arrives through BleEventReceiver.
     */
    public void connectDevice(@NonNull QNBleDevice device, @NonNull QNUser user, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "connectDevice--callback==null");
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.debug("QNBleApi", "connectDevice--" + lastStatus.getMsg());
        } else if (device == null || device.getMac() == null || device.getMac().isEmpty()) {
            AppLogger.error("QNBleApi", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (user == null) {
            AppLogger.error("QNBleApi", "connectDevice--qnUser==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (dataReceiver == null) {
            AppLogger.error("QNBleApi", "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            // State 2 is treated as connecting and state 1 as connected, and both are refused. Any
            // other state clears the previously stored device before the new attempt.
            if (connectionReceiver != null) {
                int connectState = connectionReceiver.getConnectionState();
                if (connectState == 2) {
                    AppLogger.error("QNBleApi", "connectDevice--STATE_CONNECTING");
                    lastStatus = CheckStatus.ERROR_CONNECT_WHEN_CONNECTING;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                } else if (connectState == 1) {
                    AppLogger.error("QNBleApi", "connectDevice--STATE_CONNECTED");
                    lastStatus = CheckStatus.ERROR_CONNECT_WHEN_HAS_CONNECTED;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                } else {
                    connectedDevice = null;
                }
            }
            // checkBleEnvironment already reports its own failure through the callback, so nothing
            // else is done when it returns false.
            if (checkBleEnvironment(callback)) {
                // toBleUser can return null even for a built user, and connectDevice reports that
                // as a gender error before any state is changed.
                BleUser user2 = user.toBleUser(user);
                if (user2 == null) {
                    AppLogger.error("QNUser", "connectDevice--qnUser中的性别设置异常");
                    lastStatus = CheckStatus.ERROR_USER_GENDER;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
                connectedDevice = device;
                connectedUser = user;
                // connectionReceiver exists only after initSdk has run registerConnectionReceiver,
                // so before that only the data receiver learns the device.
                if (connectionReceiver != null) {
                    connectionReceiver.setDevice(device);
                }
                if (dataReceiver != null) {
                    dataReceiver.setDevice(device);
                    dataReceiver.setUser(user);
                }
                // The unit saved in QNConfig is mapped to the scale's unit index, and unit 0 is
                // used if no config is stored; the scale config is replaced globally on every
                // connect.
                QNConfig qnConfig = ConfigManager.getInstance().getConfig();
                int scaleUnit = ConvertUtil.toLevelIndex(qnConfig == null ? 0 : qnConfig.getUnit());
                BleScaleConfig scaleConfig = new BleScaleConfig();
                scaleConfig.setScaleUnit(scaleUnit);
                ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
                BleScale bleScale = new BleScale();
                // The score is recomputed from the user's shape and goal. Its -1 failure is
                // reported after the device and user have already been stored.
                int config = ShapeGoalUtils.getShapeGoalScore(user.getUserShape(), user.getUserGoal());
                if (config == -1) {
                    lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    AppLogger.debug("QNBleApi", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
                    return;
                }
                // Scores 0 and 10 are replaced by the device's own default algorithm; any other
                // score is sent to the scale unchanged.
                if (config == 0 || config == 10) {
                    config = device.getDefaultAlgorithm();
                }
                bleScale.setAlgorithm(config);
                bleScale.setMac(device.getMac());
                bleScale.setScaleCategory(device.getDeviceType());
                bleScale.setModelId(device.getModeId());
                // Device types 120, 121 and 122 go through ScaleBroadcastService and every other
                // type through ScaleBleService; each start call returns whether the service
                // launched.
                boolean can = device.getDeviceType() == 120 || device.getDeviceType() == 121 || device.getDeviceType() == 122;
                if (can) {
                    can = ScaleBroadcastService.start(appContext, bleScale, user2);
                    AppLogger.debug("QNBleApi", "connectDevice--开启蓝牙广播秤连接服务");
                } else {
                    can = ScaleBleService.start(appContext, bleScale, user2);
                    AppLogger.debug("QNBleApi", "connectDevice--开启蓝牙体脂秤连接服务");
                }
                // A failed start reports ERROR_START_SERVICE_BACKGROUND, but the device and user
                // stay stored in the fields and receivers.
                if (can) {
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    AppLogger.debug("QNBleApi", "connectDevice--蓝牙连接服务开启成功,开始连接");
                    return;
                }
                lastStatus = CheckStatus.ERROR_START_SERVICE_BACKGROUND;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                AppLogger.debug("QNBleApi", "connectDevice--蓝牙连接服务开启异常：" + lastStatus.getMsg());
            }
        }
    }

    /**
     * Accepts only device type 130. It stores the WiFi settings on the connection receiver, after
     * checking the password and SSID, and then runs the normal connectDevice flow.
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser user, QNWiFiConfig wifiConfig, QNResultCallback callback) {
        if (device.getDeviceType() != 130) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            AppLogger.logAndWrite("QNBleApi", "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        } else if (wifiConfig.checkPWDVail() && wifiConfig.checkSSIDVail()) {
            // The WiFi config is attached before connectDevice runs its checks, so it stays on the
            // receiver even when the connect is refused.
            connectionReceiver.setWifiConfig(wifiConfig);
            connectDevice(device, user, callback);
        } else {
            callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            AppLogger.logAndWrite("QNBleApi", "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
        }
    }

    /**
     * Maps the public unit constant to the internal unit index and formats the weight as a string
     * with that unit.
     */
    public String convertWeightWithTargetUnit(double weight, int targetUnit) {
        return WeightFormatter.getValueStrWithUnit(weight, ConvertUtil.toLevelIndex(targetUnit));
    }

    /**
     * Disconnects by device object once the SDK is initialised, using the device's MAC for the
     * same matching as the MAC overload.
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "disconnectDevice--callback==null");
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "disconnectDevice--设置断开的设备为Null");
        } else {
            String mac = device.getMac();
            disconnectByMac(mac, callback);
        }
    }

    /**
     * An empty or null MAC is rejected before the MAC is compared with the connected device.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "disconnectDevice--callback==null");
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "设置断开的设备mac为Null");
        } else {
            disconnectByMac(mac, callback);
        }
    }

    /**
     * Returns a new default QNConfig when none is stored. That object is not saved, so changes to
     * it do not reach ConfigManager.
     */
    public QNConfig getConfig() {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            return new QNConfig();
        }
        return config;
    }

    /**
     * Starts asynchronous initialisation from a file path. The callback gets the final result
     * later from the init chain, or at once if an argument is null or BLE is unsupported.
     */
    public void initSdk(@NonNull String appId, @NonNull String dataFilePath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "initSdk--callback为null");
        } else if (appId == null) {
            AppLogger.error("QNBleApi", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (dataFilePath == null) {
            AppLogger.error("QNBleApi", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (BleUtils.isSupportBLE(appContext)) {
            // appId is stored before the task starts because decodeFileData and requestInitData
            // read the field, not a parameter.
            this.appId = appId;
            try {
                this.initCallback = callback;
                new InitTask(this).execute(new String[]{dataFilePath});
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logAndWrite("QNBleApi", "读取文件数据异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            // Runs whether or not starting the task threw; each call builds and registers a new
            // BleEventReceiver, replacing the field that connect and listener methods use.
            registerConnectionReceiver();
        } else {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "initSdk--手机设备不支持蓝牙BLE");
        }
    }

    /**
     * Same flow as the path overload, but the URI is first turned into an absolute file path.
     */
    public void initSdk(@NonNull String appId, @NonNull URI dataFile, @NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "initSdk--callback为null");
        } else if (appId == null) {
            AppLogger.error("QNBleApi", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (dataFile == null) {
            AppLogger.error("QNBleApi", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (BleUtils.isSupportBLE(appContext)) {
            this.appId = appId;
            try {
                // new File(URI) throws for a URI that is not an absolute file URI, and the catch
                // below reports that as ERROR_ILLEGAL_ARGUMENT.
                String path = new File(dataFile).getAbsolutePath();
                this.initCallback = callback;
                new InitTask(this).execute(new String[]{path});
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logAndWrite("QNBleApi", "uri异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            registerConnectionReceiver();
        } else {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "initSdk--手机设备不支持蓝牙BLE");
        }
    }

    /**
     * Registers a type 130 device with the server through WiFiRegisterTask, using the stored
     * appId, the device MAC and its model id. A MAC already in registeredMacs gets OK at once.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (device.getDeviceType() != 130) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            AppLogger.logAndWrite("QNBleApi", "registerWiFiBleDevice--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        } else if (registeredMacs.size() <= 0 || !registeredMacs.contains(device.getMac())) {
            try {
                new com.yolanda.health.qnblesdk.out.WiFiRegisterTask(this, callback, registeredMacs).execute(new String[]{appId, device.getMac(), device.getModeId()});
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logAndWrite("QNBleApi", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Attaches the connection listener to connectionReceiver and gives it the current
     * connectedDevice, which may be null. connectionReceiver is only created by initSdk.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener bleConnectionChangeListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            AppLogger.error("QNBleApi", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
        } else if (bleConnectionChangeListener == null) {
            AppLogger.debug("QNBleApi", "setBleConnectionChangeListener--listener==null");
        } else {
            AppLogger.debug("QNBleApi", "setBleConnectionChangeListener--设置连接状态监听");
            connectionReceiver.setListener(bleConnectionChangeListener);
            connectionReceiver.setDevice(connectedDevice);
        }
    }

    /**
     * Null stops any scan and unregisters and drops the discovery receiver. Non-null replaces the
     * receiver with a new one registered for appearance, scan start, stop, failure and unit update
     * actions.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener bleDeviceDiscoveryListener) {
        if (bleDeviceDiscoveryListener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // discoveryListener is left set, but startBleDeviceDiscovery also needs
                // discoveryReceiver, so scanning is refused until a listener is set again.
                discoveryReceiver = null;
            }
            AppLogger.error("QNBleApi", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        } else {
            // The old receiver is unregistered before the new one is built, so two discovery
            // receivers are never registered at once; an unregister failure is only printed.
            if (discoveryReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            discoveryListener = bleDeviceDiscoveryListener;
            discoveryReceiver = new com.yolanda.health.qnblesdk.receiver.DeviceScanReceiver(bleDeviceDiscoveryListener, handler, appContext);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_device_appear");
            intentFilter.addAction("action_start_scan");
            intentFilter.addAction("action_stop_scan");
            intentFilter.addAction("action_scan_fail");
            intentFilter.addAction("ACTION_UPDATE_UNIT");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, intentFilter);
            AppLogger.debug("QNBleApi", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }
    }

    /**
     * Replacing or clearing the listener unregisters the previous DataEventReceiver first. A new
     * receiver is seeded with the current device and user, so swapping listeners mid-connection
     * keeps delivering data for that connection.
     */
    public void setDataListener(QNDataListener dataListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            AppLogger.error("QNBleApi", "setDataListener--手机设备不支持蓝牙BLE");
        } else if (dataListener == null) {
            AppLogger.debug("QNBleApi", "setDataListener--listener==null");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
        } else {
            AppLogger.debug("QNBleApi", "setDataListener--设置蓝牙数据监听");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
            }
            dataReceiver = new com.yolanda.health.qnblesdk.receiver.DataEventReceiver(connectedDevice, connectedUser, dataListener);
            registerDataReceiver();
        }
    }

    /**
     * Forwards all SDK log output to the given listener through AppLogger.
     */
    public void setLogListener(QNLogListener logListener) {
        AppLogger.setLogListener(logListener);
    }

    /**
     * Starts scanning after checking init state, the discovery listener and receiver, and the
     * Bluetooth environment. It starts the scan service if it is not running and then waits 200 ms
     * before the scan itself, so the callback arrives on the handler's thread after that delay.
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            AppLogger.logAndWrite("QNBleApi", "startBleDeviceDiscovery--callback为null");
        } else if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "startBleDeviceDiscovery--但是没有设置扫描监听");
        } else if (checkBleEnvironment(callback)) {
            // A service that is already running is reused; only when it is absent is a start
            // attempted, and a failed start reports ERROR_START_SERVICE_BACKGROUND at once.
            boolean scanServiceRunning = ServiceUtils.isServiceRunning(appContext, BleScanService.class.getName());
            if (!scanServiceRunning) {
                scanServiceRunning = BleScanService.start(appContext);
            }
            if (scanServiceRunning) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        QNConfig config = ConfigManager.getInstance().getConfig();
                        boolean notCheckGps = false;
                        // Advertising is started only when a config exists, enhanced broadcast is
                        // enabled and the platform is Lollipop or later, because the BLE
                        // advertiser calls need that level.
                        if (!(config == null || !config.isEnhanceBleBroadcast() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                            startAdvertising(config);
                        }
                        if (config != null) {
                            notCheckGps = config.isNotCheckGPS();
                        }
                        // The three-argument startScan is used only when the config asks to skip
                        // the GPS check; otherwise the two-argument form runs.
                        if (notCheckGps) {
                            BleScanService.startScan(appContext, SCAN_ID, notCheckGps);
                        } else {
                            BleScanService.startScan(appContext, SCAN_ID);
                        }
                        AppLogger.debug("QNBleApi", "startBleDeviceDiscovery--开始蓝牙扫描");
                        lastStatus = CheckStatus.OK;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    }
                }, 200);
                return;
            }
            lastStatus = CheckStatus.ERROR_START_SERVICE_BACKGROUND;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.debug("QNBleApi", "startBleDeviceDiscovery--启动蓝牙扫描失败：" + lastStatus.getMsg());
        } else {
            AppLogger.debug("QNBleApi", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
        }
    }

    /**
     * Stops advertising under the same conditions that start it, then stops the scan through the
     * discovery receiver if one exists. The callback gets whatever lastStatus already holds rather
     * than a status of its own.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopAdvertising();
        }
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            AppLogger.debug("QNBleApi", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            AppLogger.debug("QNBleApi", "stopBleDeviceDiscovery--callback==null");
        } else {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Listens for Bluetooth adapter state changes and for the connection state, error, services
     * discovered, device ready and timeout broadcasts from the connection services.
     */
    private void registerConnectionReceiver() {
        connectionReceiver = new com.yolanda.health.qnblesdk.receiver.BleEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dravanex.ble.DEVICE_READY");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * Last step of every init path that gets this far: it runs the app id and package check and,
     * on OK, sets the scan config, starts the scan service and marks the SDK initialised before
     * calling back. A failed scan service start is only logged and does not fail init.
     */
    private void finishInit(QNResultCallback callback) {
        checkAppIdAndPackage(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            if (!BleScanService.start(appContext)) {
                AppLogger.logAndWrite("QNBleApi", "初始化之后,启动扫描服务失败");
            }
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            AppLogger.debug("QNBleApi", "包名校验成功");
            return;
        }
        // Any failed check leaves the SDK uninitialised, so later public calls report this
        // lastStatus.
        sdkInitialized = false;
        if (callback != null) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        AppLogger.debug("QNBleApi", "包名校验失败：" + lastStatus.getMsg());
    }

    /**
     * Starts a BLE advertisement carrying the configured unit converted to the broadcast unit
     * format. The start callbacks are empty, so failures are not reported.
     */
    private void startAdvertising(QNConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                public void onStartSuccess() {
                }

                public void onStartFailure() {
                }
            }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * Stops the advertisement through the same manager; the callback given here is empty like the
     * one used to start.
     */
    private void stopAdvertising() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                public void onStartSuccess() {
                }

                public void onStartFailure() {
                }
            }).stop(appContext);
        }
    }

    /**
     * Sets lastStatus from two checks. appId must equal ScaleConfigStore.deviceName, which is
     * loaded from the parsed config file, and the app's package must match an entry of
     * allowedPackages exactly. An empty list allows any package.
     */
    private void checkAppIdAndPackage(String appId) {
        sdkInitialized = false;
        if (appId == null || !appId.equals(ScaleConfigStore.deviceName)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        } else if (allowedPackages.isEmpty()) {
            lastStatus = CheckStatus.OK;
        } else {
            String ownPackageName = appContext.getPackageName();
            boolean isAllow = false;
            // Exact matching here differs from the substring test in decodeFileData: with the list
            // "a.b.c", an app "a.b" passes there but fails here.
            for (String allowPackageName : allowedPackages) {
                if (allowPackageName.equals(ownPackageName)) {
                    isAllow = true;
                    break;
                }
            }
            if (isAllow) {
                lastStatus = CheckStatus.OK;
            } else {
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            }
        }
    }

    /**
     * Refreshes the config from the server unless a fetch happened within the last 30 minutes, in
     * which case the saved copy is reloaded. Both the fresh and the saved copy go back through
     * loadInitFile as local data, which never triggers another request.
     */
    private void requestInitData(String appId, QNResultCallback callback) {
        // Reuse the stored config file if it was fetched within the last 30 minutes
        if (System.currentTimeMillis() - prefsStore.getLong(appId, 0) < 1800000) {
            loadInitFile(SdkFileUtils.getConfigPath(appContext), true, callback);
            return;
        }
        try {
            // The raw response is kept encrypted so it can be written to disk as is; only the
            // decrypted copy is parsed for the code.
            String responseData = NetUtils2.requestSdkInit(appId);
            String json = EncryptUtils.decrypt(responseData);
            AppLogger.notifyListener("QNBleApi", "请求结果:", json);
            String code = new JSONObject(json).getString("code");
            // Code "50000" ends init with ERROR_INVALIDATE_APP_ID and sdkInitialized is left
            // unchanged; "20001" is thrown so the catch below falls back to any saved file.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (code.equalsIgnoreCase("20001")) {
                AppLogger.logAndWrite("QNBleApi", "请求服务器数据时，服务器提示频繁");
                throw new Exception("请求服务器数据时，服务器提示频繁");
            } else {
                // The fetch time is saved before the file is written, so if writing fails the next
                // init within 30 minutes still goes straight to the saved file path.
                prefsStore.putLong(appId, System.currentTimeMillis());
                if (SdkFileUtils.writeConfigFile(appContext, responseData)) {
                    loadInitFile(SdkFileUtils.getConfigPath(appContext), true, callback);
                    return;
                }
                AppLogger.logAndWrite("QNBleApi", "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logAndWrite("QNBleApi", "请求异常" + e.getLocalizedMessage());
            // Any failure, including a network error, a decrypt or JSON error, or the two thrown
            // cases, reuses a previously saved config file if one exists.
            if (SdkFileUtils.configFileExists(appContext)) {
                loadInitFile(SdkFileUtils.getConfigPath(appContext), true, callback);
                return;
            }
            AppLogger.debug("QNBleApi", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
            // With no saved file, init finishes with the data already loaded into ScaleConfigStore
            // from the app-supplied file.
            finishInit(callback);
        }
    }

    /**
     * Reads the file at filePath from disk or assets and passes non-empty content to
     * decodeFileData. A missing file, null content or empty content all end with
     * ERROR_FIRST_DATA_FILE_URI.
     */
    private void loadInitFile(@NonNull String filePath, boolean isLive, QNResultCallback callback) {
        if (SdkFileUtils.configExists(appContext, filePath)) {
            String encrptData = SdkFileUtils.readFileOrAsset(appContext, filePath);
            AppLogger.debug("QNBleApi", "initSdk--初始化文件读取数据:" + encrptData + "；isLocal：" + isLive);
            if (encrptData == null) {
                AppLogger.error("QNBleApi", "initSdk--初始化文件地址错误");
            } else if (encrptData.isEmpty()) {
                AppLogger.error("QNBleApi", "initSdk--初始化文件读取数据异常,数据为空");
            } else {
                decodeFileData(encrptData, isLive, callback);
                return;
            }
        } else {
            AppLogger.error("QNBleApi", "initSdk--初始化文件地址错误,firstDataFilePath:" + filePath);
        }
        // Only the failure paths reach this point; successful reads return after decodeFileData.
        lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Registers dataReceiver for real-time weight, real-time data, stored data and battery
     * broadcasts; it must be called after dataReceiver has been assigned.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Disconnects only the stored device. With none stored it reports OK without stopping
     * anything; a different MAC is rejected with a case-sensitive comparison.
     */
    private void disconnectByMac(String macAddress, QNResultCallback callback) {
        if (connectedDevice == null) {
            AppLogger.error("QNBleApi", "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (!macAddress.equals(connectedDevice.getMac())) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "disconnectDevice--设置断开的设备不是当前连接的设备");
        } else {
            // Both connection services are stopped because the stored device may have been started
            // through either one.
            ScaleBleService.stop(appContext);
            ScaleBroadcastService.stop(appContext);
            // The device is cleared and OK reported 200 ms later on the handler, so connectDevice
            // called within that window still sees the old device.
            handler.postDelayed(new Runnable() {
                public void run() {
                    connectedDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        }
    }

    /**
     * Decrypts and parses config data, then routes it. Stale or foreign local data finishes init
     * with the values already loaded; a mismatched app id or package fails; valid data is loaded
     * and either checked online or finished offline. isLocal is true only for files that
     * requestInitData saved.
     */
    private void decodeFileData(String data, boolean isLocal, QNResultCallback callback) {
        String decryptData = EncryptUtils.decrypt(data);
        AppLogger.notifyListener("QNBleApi", "decodeFileData：" + decryptData);
        FileData fileData = ConfigParser.parseConfig(decryptData);
        // An unparsable file reports ERROR_INIT_FILE and leaves sdkInitialized unchanged.
        if (fileData == null) {
            AppLogger.logAndWrite("QNBleApi", "decodeFileData--解析出来的数据异常：" + decryptData);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
        } else {
            AppLogger.notifyListener("QNBleApi", "decodeFileData--fileData：" + fileData);
            // For a saved server copy, an update time older than the loaded one, or an app id
            // different from the loaded one, means the copy is ignored. Example: loaded updateTime
            // 200 and file timestamp 150 skips loading it.
            if (isLocal && (ScaleConfigStore.updateTime > fileData.getUpdateTimeStamp() || !ScaleConfigStore.deviceName.equals(fileData.getAppId()))) {
                finishInit(callback);
                return;
            } else if (!appId.equalsIgnoreCase(fileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            } else if (TextUtils.isEmpty(fileData.getPackageNameArray()) || fileData.getPackageNameArray().contains(appContext.getPackageName())) {
                ScaleConfigStore.load(fileData);
                // The online check runs only for app-supplied files with server type 0; saved
                // server copies arrive with isLocal true, so the request never repeats in a loop.
                boolean checkLine = fileData.getServerType() == 0 && !isLocal;
                allowedPackages.clear();
                if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
                    // The list is split on commas without trimming, so "a.b, c.d" stores " c.d"
                    // with its leading space, and that entry never matches exactly.
                    allowedPackages.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
                }
                if (checkLine) {
                    AppLogger.debug("decodeFileData--联网检查配置文件合法性");
                    requestInitData(appId, callback);
                } else {
                    finishInit(callback);
                    AppLogger.debug("decodeFileData--离线检查配置文件合法性");
                }
                return;
            } else {
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            }
        }
        // Reached only by the error branches, which report without touching sdkInitialized.
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Returns true when BLE is supported, switched on and location permission is granted; each
     * failing check reports its own status through the callback and returns false.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "checkBle--不支持蓝牙BLE");
            return false;
        } else if (!BleUtils.isEnable(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "checkBle--没有开启蓝牙");
            return false;
        } else if (BleUtils.hasLocationPermission(appContext)) {
            if (!BleUtils.isLocationOpen(appContext)) {
                AppLogger.error("QNBleApi", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
            return true;
        } else {
            lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            AppLogger.error("QNBleApi", "checkBle--没有定位权限");
            return false;
        }
    }
}
