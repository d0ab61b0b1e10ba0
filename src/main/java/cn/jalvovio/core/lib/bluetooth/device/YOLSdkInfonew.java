/*
 * Adapts a body-fat scale driven by the QNBleApi SDK to the DeviceInfo interface, using SDK
 * listeners in place of direct GATT access. The constructor initialises the SDK and registers
 * three listeners: device discovery, connection state and measurement data. isConnect selects how
 * discovery behaves. scanBluetooth clears it and collects every device for a timed scan.
 * connectDevice sets it and waits for the device whose MAC equals deviceMac, then connects and
 * stops scanning. Connection events go to the MMBleGattCallback stored by connectDevice, and
 * finished measurements go as JSON to the IDeviceCallback stored by the read, write or notify
 * overrides.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.OtherException;
import cn.jalvovio.core.lib.bluetooth.exception.TimeoutException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.dravanex.qnble.utils.QNLogUtils;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.out.QNBleApi;
import com.yolanda.health.qnblesdk.out.QNBleBroadcastDevice;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNConfig;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleItemData;
import com.yolanda.health.qnblesdk.out.QNScaleStoreData;
import com.yolanda.health.qnblesdk.out.QNUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 体脂秤 YOLSdkInfo
 */

public class YOLSdkInfonew extends DeviceInfo {

    public YOLSdkInfonew(Context context) {
        this(context, null);
    }

    private String deviceName = "";
    private String deviceMac;
    private Context mContext;
    /**
     * Mode switch read by the discovery, scan-start result, stop-scan and scan-timer callbacks:
     * true from connectDevice until the target MAC is found, false in scan mode.
     */
    private boolean isConnect = false;// 是否正在连接
    /**
     * Set by the initSdk result callback; startScan delays the first scan by two seconds while it
     * is still false.
     */
    private boolean isInitSDK = false;// 是否初始化sdk
    private QNBleApi qnBleApi;
    private QNBleDevice device;
    /**
     * Set by onStartScan and cleared by stopScan, onStopScan and onScanFail; scanDevice ignores
     * new requests while it is set, and onStopScan uses it to tell a scan the SDK ended from a
     * requested stop.
     */
    private boolean isScanning;// 是否正在扫描

    private QNUser user;

    /**
     * Devices seen in the current scan, keyed by name and MAC joined with a colon; a device seen
     * again replaces its entry, so each key appears once. Each value holds the SDK device under
     * "device" plus its name and mac, and the map is cleared at the start of each scanDevice.
     */
    protected final HashMap<String, HashMap<String, Object>> mScanDeviceLists = new HashMap<String, HashMap<String, Object>>();
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;
    /**
     * Created on the constructing thread, so that thread needs a Looper; it runs the delayed scan
     * start and the scan-mode timer.
     */
    public Handler mHandler = new Handler();
    private boolean mIsConnected = false;

    public YOLSdkInfonew(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        mContext = context;
        // Pushes the field defaults, an empty name and a null MAC, to the base class; the target
        // MAC must be set through setDeviceMac before connectDevice, since onDeviceDiscover
        // ignores every device while deviceMac is null.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        // Must run before the listener registrations below, which need qnBleApi set.
        initSDK();

        qnBleApi.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscover(QNBleDevice bleDevice) {
                Log.e(TAG, "onDeviceDiscover ===== ");
                BleLog.e(TAG, "===deviceMac===" + deviceMac + "       bleDevice.getMac()=" + bleDevice.getMac());
                if (isConnect) {
                    if (deviceMac == null || !deviceMac.equals(bleDevice.getMac())) {// 不是想连接的设备，不处理
                        return;
                    }
                    // The match is kept in device so doDisconnect can later close it; isConnect is
                    // cleared before stopScan so the onStopScan that follows reports no timeout.
                    device = bleDevice;
                    doConnect(device);
                    isConnect = false;
                    stopScan();
                } else {// 是扫描设备
                    // Scan mode records every discovery and hands the whole accumulated map, not
                    // just the new device, to the scan callback.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("device", bleDevice);
                    map.put("name", bleDevice.getName());
                    map.put("mac", bleDevice.getMac());
                    mScanDeviceLists.put(bleDevice.getName() + ":" + bleDevice.getMac(), map);
                    if (mIScanCallback == null) {
                        return;
                    }
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }

            @Override
            public void onStartScan() {
                Log.e(TAG, "onStartScan ===== ");
                isScanning = true;
            }

            @Override
            public void onStopScan() {
                Log.e(TAG, "onStopScan ===== ");
                // This also fires after stopScan() is called on the scan-mode timer or after a MAC
                // match, when isConnect is false, and after connectDevice stops a running scan,
                // when stopScan() has already cleared isScanning. No failure is reported then.
                boolean scanEnded = isScanning;
                isScanning = false;
                if (callback != null) {
                    // Connect mode with a scan the SDK ended by itself, after the 10000 ms
                    // duration set in initSDK, means the target MAC never appeared.
                    if (isConnect && scanEnded) {
                        callback.onConnectFailure(new TimeoutException());
                    }
                }
            }

            @Override
            public void onScanFail(int errorCode) {
                Log.e(TAG, "onScanFail ===== code:" + errorCode);
                // Only clears the flag; nothing is reported to callback or mIScanCallback from
                // here.
                isScanning = false;
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice bleBroadcastDevice) {
                Log.e(TAG, "onBroadcastDeviceDiscover ===== ");
            }
        });

        initBleConnectStatus();
        initUserData();
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // Cleared before the request as well as in its result, so the onStopScan the SDK fires
        // next reads false and treats the stop as requested.
        isScanning = false;
        qnBleApi.stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == CheckStatus.OK.getCode()) {
                    isScanning = false;
                }
            }
        });
    }

    /**
     * 开始扫描设备
     */
    private void startScan() {
        if (!isInitSDK) {
            // If initSdk has not answered yet, the scan is tried once after 2000 ms without
            // checking the flag again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    qnBleStartBleDeviceDiscovery();
                }
            }, 2 * 1000);   // sdk未初始化完成时延迟扫描
        } else {// 初始化了
            qnBleStartBleDeviceDiscovery();
        }
    }

    /**
     * 开始扫描
     */
    private void qnBleStartBleDeviceDiscovery() {
        qnBleApi.startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.e(TAG, "startScan onResult ===== code:" + code + ",msg:" + msg);
                // 连接时sdk拒绝扫描(如授权文件无效)，告知连接失败
                if (isConnect && callback != null && code != CheckStatus.OK.getCode()) {
                    callback.onConnectFailure(new OtherException(msg));
                }
            }
        });
    }

    /**
     * 初始化蓝牙连接状态回调
     */
    private void initBleConnectStatus() {
        qnBleApi.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice bleDevice) {
                Log.e(TAG, "onConnecting ===== ");
            }

            @Override
            public void onConnected(QNBleDevice bleDevice) {
                Log.e(TAG, "onConnected ===== ");
                // Both reports pass a null gatt, since no BluetoothGatt exists in this class; the
                // caller must not use that argument.
                if (callback != null) {
                    callback.onConnectSuccess(null, BluetoothGatt.STATE_CONNECTED);    // 连接成功
                    callback.onServicesDiscovered(null, BluetoothGatt.STATE_DISCONNECTING);   // 服务搜索成功
                }
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice bleDevice) {
                Log.e(TAG, "onServiceSearchComplete ===== ");
            }

            @Override
            public void onDisconnecting(QNBleDevice bleDevice) {
                Log.e(TAG, "onDisconnecting ===== ");
            }

            @Override
            public void onDisconnected(QNBleDevice bleDevice) {
                Log.e(TAG, "onDisconnected ===== ");
                // Disconnect and connect error send the same STATE_DISCONNECTED report, so the
                // caller cannot tell them apart.
                if (callback != null) {
                    callback.onServicesDiscovered(null, BluetoothGatt.STATE_DISCONNECTED);
                }
            }

            @Override
            public void onConnectError(QNBleDevice bleDevice, int errorCode) {
                Log.e(TAG, "onConnectError ===== " + errorCode);
                if (callback != null) {
                    callback.onServicesDiscovered(null, BluetoothGatt.STATE_DISCONNECTED);
                }
            }

            @Override
            public void onScaleStateChange(QNBleDevice scaleDevice, int state) {
                Log.e(TAG, "onScaleStateChange ===== " + state);
            }
        });
    }

    /**
     * 创建用户
     *
     * @return
     */
    private QNUser createQNUser() {
        // Shape and goal are fixed at none; only height and sex come from personBean.
        UserShape userShape = UserShape.SHAPE_NONE;
        UserGoal userGoal = UserGoal.GOAL_NONE;

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dd = new Date();
        try {
            // The birthday is fixed at 1990-01-01 for every user; if parsing failed, dd would keep
            // the current date.
            dd = sdf.parse("1990-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        QNUser user = null;
        // personBean comes from DeviceInfo; sex 0 maps to "male" and any other value to "female".
        // The returned user is what doConnect hands to the SDK.
        user = qnBleApi.buildUser("YOUR_QN_APP_ID", personBean.getHeight(), (personBean.getSex() == 0 ? "male" : "female"), dd, 0, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("ConnectActivity", "创建用户信息返回:" + msg);
            }
        });
        return user;
    }

    /**
     * Last weight seen, shared by both data callbacks: an unsteady reading overwrites it, and
     * onGetScaleData keeps it when item 1 is absent, so muscle is then computed from the last
     * unsteady weight. Stays 0 until the first reading.
     */
    public double weight = 0D;

    /**
     * 初始化用户的数据回调
     */
    private void initUserData() {
        qnBleApi.setDataListener(new QNDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
                YOLSdkInfonew.this.weight = weight;
                Log.e(TAG, "onGetUnsteadyWeight ===== " + weight);
            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData scaleData) { //测量完成
                QNScaleItemData scaleItemData;

                JSONObject jsonObject = new JSONObject();
                try {
                    // type
                    jsonObject.put("deviceType", 7);
                    // operationType
                    jsonObject.put("operationType", 2);
                    jsonObject.put("bodyFat",1);

                    // weight
                    scaleItemData = scaleData.getItem(1);
                    if (scaleItemData != null) {
                        YOLSdkInfonew.this.weight = scaleItemData.getValue();
                        Log.e(TAG, "onGetScaleData ===== " + weight);
                    }
                    // A zero weight is left out of the JSON.
                    if (YOLSdkInfonew.this.weight != 0) {
                        jsonObject.put("weight", YOLSdkInfonew.this.weight);
                    }
                    // unit
                    jsonObject.put("unit", "kg");

                    // fat
                    scaleItemData = scaleData.getItem(3);
                    if (scaleItemData != null) {
                        jsonObject.put("inFat", scaleItemData.getValue());
                    }
                    // bmi
                    scaleItemData = scaleData.getItem(2);
                    if (scaleItemData != null) {
                        jsonObject.put("bmi", scaleItemData.getValue());
                    }
                    // water
                    scaleItemData = scaleData.getItem(6);
                    if (scaleItemData != null) {
                        jsonObject.put("water", scaleItemData.getValue());
                    }
                    // muscle
                    scaleItemData = scaleData.getItem(7);
                    if (scaleItemData != null) {
                        // The item value is turned from a percentage of weight into a mass: weight
                        // 60.0 and value 40.0 give 60.0 × 40.0 / 100.0 = 24.0.
                        jsonObject.put("muscle", YOLSdkInfonew.this.weight * scaleItemData.getValue() / 100.0);
                    }
                    // bmr
                    scaleItemData = scaleData.getItem(9);
                    if (scaleItemData != null) {
                        jsonObject.put("bmr", scaleItemData.getValue());
                        String s = ("" + scaleItemData.getValue());
                    }
                    // 骨量
                    scaleItemData = scaleData.getItem(8);
                    if (scaleItemData != null) {
                        jsonObject.put("bone", scaleItemData.getValue());
                        String s = ("" + scaleItemData.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent with type 0 and true only if a callback was stored by onServicesDiscovered
                // or one of the read, write or notify overrides.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            }

            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList) {// 获取历史数据
                if (storedDataList != null && storedDataList.size() > 0) {
                    QNScaleStoreData scaleStoreData = storedDataList.get(0);
                }
            }

            @Override
            public void onGetElectric(QNBleDevice device, int electric) {
                if (electric == -1) {    // 电池电量获取失败
                    return;
                }
            }
        });
    }

    /**
     * 初始化QNBleApi
     */
    private void initSDK() {
        // The guard is per instance, since isInitSDK starts false in each new object, so every
        // constructor call creates qnBleApi and saves the config.
        if (!isInitSDK) {// 只初始化一次
            QNLogUtils.setLogEnable(true);
            QNLogUtils.setWriteEnable(true);
            qnBleApi = QNBleApi.getInstance(mContext);//初始化QNBleApi
            qnBleApi.initSdk("YOUR_QN_APP_ID", "file:///android_asset/YOUR_QN_APP_ID.qn", new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.e(TAG, "initSDK ===== code:" + code + ",msg:" + msg);
                    // Set whatever the result code is; startScan only needs to know that an answer
                    // arrived.
                    isInitSDK = true;
                }
            });

            // 配置sdk
            QNConfig config = qnBleApi.getConfig();
            // Every setter except setDuration writes back the value just read, so only the scan
            // length changes: 10 × 1000 = 10000 ms, which bounds how long connect mode waits
            // before onStopScan reports a timeout.
            config.setOnlyScreenOn(config.isOnlyScreenOn());//扫描只在亮屏幕下时
            config.setAllowDuplicates(config.isAllowDuplicates());//扫描是否允许多个相同的设备
            config.setDuration(10 * 1000);//指定本次扫描时长
            config.setConnectOutTime(config.getConnectOutTime()); //指定本次连接时长
            config.setUnit(config.getUnit());//led结果展示单位

            config.setEnhanceBleBroadcast(config.isEnhanceBleBroadcast());//指定强化蓝牙模式
            //保存配置信息
            config.save(new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.d(TAG, "mQnConfig.save ===== " + msg);
                }
            });
        }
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
    public void scanBluetooth(IScanCallback iScanCallback, long scanPeriod) { // scanPeriod 扫描周期，单位毫秒
        // The callback is replaced even when scanDevice then returns early because a scan is
        // running.
        mIScanCallback = iScanCallback;
        scanDevice(scanPeriod);
    }

    private void scanDevice(long scanPeriod) {
        // Switching to scan mode also drops a pending connect: a later match is only listed, not
        // connected.
        isConnect = false;

        if (qnBleApi == null) {
            qnBleApi = QNBleApi.getInstance(mContext);
        }

        // Returning here keeps the running scan and its list, and no new timer is armed.
        if (isScanning) {// 目前是正在扫描，不处理
            return;
        }

        //每次重新开始扫描时清空列表
        mScanDeviceLists.clear();

        // The Thread is used only as a Runnable: the Handler calls its run() on the Looper thread
        // and never starts it. After scanPeriod ms the scan is stopped and the final list
        // reported, unless connectDevice has switched modes meanwhile.
        mHandler.postDelayed(new Thread(new Runnable() {
            public void run() {
                if (qnBleApi != null && !isConnect) {
                    stopScan();

                    if (mIScanCallback == null) {
                        return;
                    }
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        }), scanPeriod);

        startScan();
    }

    private MMBleGattCallback callback;

    @Override
    public void connectDevice(MMBleGattCallback bleGattCallback, IScanCallback iScanCallback, Activity activity, View patContectDlg) {
        // Both callbacks are stored before scanning, as the discovery and connection listeners
        // read them.
        callback = bleGattCallback;
        mIScanCallback = iScanCallback;

        isConnect = true;

        if (qnBleApi == null) {
            qnBleApi = QNBleApi.getInstance(mContext);
        }

        // A running scan is stopped first; stopScan clears isScanning, so its onStopScan reports
        // no timeout before the new scan starts in connect mode.
        if (isScanning) {
            stopScan();
        }

        startScan();
    }

    /**
     * 连接
     *
     * @param device
     */
    private void doConnect(QNBleDevice device) {
        if (qnBleApi == null) {
            qnBleApi = QNBleApi.getInstance(mContext);
        }
        // A new QNUser is built from personBean on each connect.
        qnBleApi.connectDevice(device, createQNUser(), new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("ConnectActivity", "连接设备返回:" + msg);
                if (code == 0) {
                    mIsConnected = true;
                }
            }
        });
    }

    /**
     * 手动断开连接
     */
    private void doDisconnect() {
        // device is set only after connect mode matched a MAC, so before that no disconnect is
        // sent.
        if (device != null && qnBleApi != null) {
            qnBleApi.disconnectDevice(device, new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.d("ConnectActivity", "断开连接设备返回:" + msg);
                }
            });
        }
    }

    /**
     * 关闭蓝牙
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // The base class is closed first, then the SDK connection.
        doDisconnect();
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback iDeviceCallback) {
        // This method and the read, write and notify overrides below only store the callback; they
        // do no GATT operation, and results arrive through onGetScaleData.
        mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] data) {
        mIDeviceCallback = iDeviceCallback;

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] data) {
        mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
        mIDeviceCallback = iDeviceCallback;

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
        mIDeviceCallback = iDeviceCallback;

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
        mIDeviceCallback = iDeviceCallback;

    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
        mIDeviceCallback = iDeviceCallback;

    }

    @Override
    public String parse(int type, String dataStr) {
        // Returns null: measurement data reaches the caller through onGetScaleData, never through
        // parse.
        return null;
    }
}
