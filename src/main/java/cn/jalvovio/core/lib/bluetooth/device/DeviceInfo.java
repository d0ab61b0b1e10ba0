/*
 * Wraps one Bluetooth LE device for a subclass. It holds the target's name fragments and MAC,
 * finds and connects the device through a shared MMBluetooth object, and sends reads, writes and
 * notification setup to it. Connecting takes one of three paths: a direct connect when a
 * BluetoothDevice is already held, a MAC-filtered scan that stores the found device and then
 * connects, or a name-filtered scan that only reports candidates. Each GATT operation first checks
 * isConnected, then passes the bytes, shown as hex text, to onParseCallback, which runs the
 * subclass's parse and forwards any non-empty result to the IDeviceCallback. Notification and
 * indication requests go through a main-thread Handler and run one second later.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.bean.PersonBean;
import cn.jalvovio.core.lib.bluetooth.conn.BleCharactCallback;
import cn.jalvovio.core.lib.bluetooth.conn.BleDescriptorCallback;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodMacScanCallback;
import cn.jalvovio.core.lib.bluetooth.scan.PeriodScanCallback;
import cn.jalvovio.core.lib.bluetooth.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses give the device-specific UUIDs through the abstract overloads and turn hex text into
 * results in parse. The type codes passed to parse are 0 for a characteristic write, 1 for a
 * characteristic read, 2 for a descriptor write, 3 for a descriptor read, 4 for characteristic
 * notification, 5 for descriptor notification and 6 for indication.
 */
@TargetApi(18)
public abstract class DeviceInfo {

    /**
     * Bundle keys that carry the service, characteristic and descriptor UUID strings from the
     * enable methods to mUIHandler.
     */
    public static final String KEY_SERVICE_ID = "key_service_id";
    public static final String KEY_CHAR_ID = "key_char_id";
    public static final String KEY_DES_ID = "key_des_id";
    /**
     * Same two bytes as the platform's BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, low byte
     * first.
     */
    public static final byte[] ENABLE_INDICATION_VALUE = {2, 0};
    /**
     * When this is non-null, connectDevice and getHeartRate connect to it directly, and
     * getDeviceMac reports its address instead of the stored deviceMac.
     */
    protected BluetoothDevice mBluetoothDevice;
    /**
     * May be null until getBluetooth fills it from MMBluetooth.getInstance, so each operation
     * calls getBluetooth before using it.
     */
    protected MMBluetooth mBluetooth;
    protected PersonBean personBean;
    protected int time;

    /**
     * Operations take their callback as a parameter. This field is only what getDeviceCallback
     * returns, and delectConnectLinstance replaces it.
     */
    protected IDeviceCallback mIDeviceCallback;
    public Context mContext;
    /**
     * Runs the delayed notification/indication setup on the main thread
     */
    protected final Handler mUIHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            // The message code picks which FormHandler method runs. The matching enable method
            // fills msg.obj and the Bundle one second earlier.
            BleLog.e(TAG, "handleMessage >>>>> " + msg.what);
            IDeviceCallback callback = null;
            // A missing or foreign obj leaves callback null. The FormHandler methods still run,
            // but onParseCallback then returns before it reports anything.
            if (msg.obj != null && msg.obj instanceof IDeviceCallback) {
                callback = (IDeviceCallback) msg.obj;
            }
            Bundle data = msg.getData();
            String serviceId;
            String characteristicId;
            String descriptorId;
            if (data == null) {
                return;
            } else if (msg.what == 4) {
                serviceId = data.getString(KEY_SERVICE_ID);
                characteristicId = data.getString(KEY_CHAR_ID);
                enableNotificationOfCharacteristicFormHandler(callback, serviceId, characteristicId);
            } else if (msg.what == 5) {
                serviceId = data.getString(KEY_SERVICE_ID);
                characteristicId = data.getString(KEY_CHAR_ID);
                descriptorId = data.getString(KEY_DES_ID);
                enableNotificationOfDescriptorFormHandler(callback, serviceId, characteristicId, descriptorId);
            } else if (msg.what == 6) {
                serviceId = data.getString(KEY_SERVICE_ID);
                characteristicId = data.getString(KEY_CHAR_ID);
                enableIndicateOfCharacteristicFormHandler(callback, serviceId, characteristicId);
            }
        }
    };
    /**
     * Set by the onServicesDiscovered callbacks of connectDevice and getHeartRate, and kept until
     * the next discovery replaces it.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * 数据分隔
     */
    public String separator = "|";

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Name fragments to accept during a name scan. checkName matches a scanned name that contains
     * any entry, and setDeviceName keeps the list free of duplicates.
     */
    protected ArrayList<String> deviceNames = new ArrayList<>();
    public String deviceMac;

    /**
     * Passing a null MMBluetooth is allowed, because getBluetooth fetches the shared instance the
     * first time it is needed.
     */
    public DeviceInfo(Context context, MMBluetooth bluetooth) {
        mContext = context;
        mBluetooth = bluetooth;
    }

    /**
     * While true, onParseCallback drops every result. connectDevice and getHeartRate reset it to
     * false.
     */
    protected boolean isClose = false;

    /**
     * Sets isClose and replaces the stored callback with one that ignores every event. It does not
     * close the GATT connection or stop a scan, so callbacks already handed to pending operations
     * can still fire.
     */
    public void delectConnectLinstance() {
        isClose = true;
        mIDeviceCallback = new IDeviceCallback() {
            @Override
            public void onParseCallback(int type, String content, boolean isSuccess) {

            }

            @Override
            public void bluetoothStateCallback(boolean isEnable) {

            }

            @Override
            public void deviceMsgCallBack(int what, Object object) {

            }

            @Override
            public void connectStateCallback(boolean isSuccess) {

            }
        };
    }

    /**
     * Leaves mBluetooth null, so the shared instance is fetched lazily by getBluetooth.
     */
    public DeviceInfo(Context context) {
        this(context, null);
    }

    public void setUserData(PersonBean personBean) {
        this.personBean = personBean;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 获取蓝牙设备名字
     *
     * @return
     */
    public ArrayList<String> getDeviceName() {
        // Returns the live list, so a caller that changes it also changes what checkName accepts.
        return deviceNames;
    }
   /**
    * The name is set before the MAC, so a MAC change can close the current connection after the
    * name has been added.
    */
   public  void setDevice(String deviceName, String deviceMac) {
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * 设置蓝牙名字
     *
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        BleLog.e(TAG, "setDeviceName " + deviceName);
        // A name already present is skipped. For example, calling this twice with "X1" leaves a
        // single "X1" entry.
        if (!deviceNames.contains(deviceName)) {
            this.deviceNames.add(deviceName);
        }
    }

    /**
     * 蓝牙MAC值
     *
     * @param deviceMac
     */
    public void setDeviceMac(String deviceMac) {
        // Only a change from one non-empty MAC to a different one closes the current GATT and
        // drops the held device, so the next connect scans for the new MAC. Setting the same MAC
        // again, or setting the first MAC, keeps the connection.
        if (!TextUtils.isEmpty(this.deviceMac)) {
            if (!deviceMac.equals(this.deviceMac)) {
                closeBluetoothGatt();
                mBluetoothDevice = null;
            }
        }
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        // A held device wins over the stored string. setBluetoothDevice keeps the two in step, but
        // setDeviceMac can change the string alone.
        if (mBluetoothDevice == null) {
            return deviceMac;
        } else {
            return mBluetoothDevice.getAddress();
        }
    }

    public IDeviceCallback getDeviceCallback() {
        return mIDeviceCallback;
    }

    public void setDeviceCallback(IDeviceCallback iDeviceCallback) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Keeps deviceMac in step with the device. Passing null clears both, which sends the next
     * connect to a name scan.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
        if (mBluetoothDevice != null) {
            this.deviceMac = bluetoothDevice.getAddress();
        } else {
            deviceMac = null;
        }
    }

    /**
     * 关闭连接
     */
    public void closeBluetoothGatt() {
        // Does nothing before an MMBluetooth is set. mBluetoothDevice is left untouched here, so a
        // later connect tries the same device again.
        if (mBluetooth != null) {
            mBluetooth.closeBluetoothGatt();
        }
    }

    /**
     * False without an MMBluetooth or a held device. Otherwise MMBluetooth decides, for this
     * device only.
     */
    public boolean isConnected() {
        if (mBluetooth == null) {
            return false;
        }
        if (mBluetoothDevice == null) {
            return false;
        }
        BleLog.e(TAG, "mBluetooth  " + mBluetooth + " mBluetoothDevice " + mBluetoothDevice + "  mBluetooth.isConnected(mBluetoothDevice) " + mBluetooth.isConnected(mBluetoothDevice));
        return mBluetooth.isConnected(mBluetoothDevice);
    }

    /**
     * 开始测量
     */
    public void startMeasure() {
    }

    ;

    /**
     * 停止测量
     */
    public void stopMeasure() {
    }

    ;

    /**
     * 连接蓝牙
     *
     * @param callback
     * @param mIScanCallback
     */

    public void connectDevice(final MMBleGattCallback callback, final IScanCallback mIScanCallback, final Activity activity, final View view) {
        // Clears isClose so results are delivered again after delectConnectLinstance.
        isClose = false;
        mBluetooth = getBluetooth();
        BleLog.e(TAG, "connectDevice 1 ");
        // When already connected, the caller gets status 2 and then 3 with a null gatt and no new
        // GATT work, so callers must accept a null gatt here.
        if (isConnected()) {
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
            BleLog.e(TAG, "蓝牙已连接 ，回调发现服务");
            return;
        }
        BleLog.e(TAG, "蓝牙未连接 ");
        if (mBluetoothDevice != null) {
            BleLog.e(TAG, "蓝牙未连接 mBluetoothDevice 不为空");

            // Direct path: a device is held, so this connects without scanning. The inner callback
            // adds checks before passing each event on to the caller's callback.
            mBluetooth.connect(mBluetoothDevice, false, new MMBleGattCallback() {

                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    // Service discovery starts only when MMBluetooth has not already done it. The
                    // result arrives in onServicesDiscovered below.
                    if (!mBluetooth.isServiceDiscoered()) {
                        gatt.discoverServices();
                    }

                    //连接成功的具体业务逻辑
                    if (mBluetooth.isConnected()) {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：连接成功...");
                        }
                        if (callback != null) {
                            callback.onConnectSuccess(gatt, status);
                        }
                    } else {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：连接失败...");
                        }
                        closeBluetoothGatt();
                        onConnectFailure(null);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // Keeps the gatt for later use even when MMBluetooth reports that services are
                    // missing.
                    bluetoothGatt = gatt;
                    BluetoothUtil.printServices(gatt);
                    //发现服务的具体业务逻辑
                    if (mBluetooth.isServiceDiscoered()) {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：服务发现...");
                        }
                        if (callback != null) {
                            callback.onServicesDiscovered(gatt, status);
                        }
                    } else {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：服务丢失...");
                        }
                        if (callback != null) {
                            callback.onServicesDiscovered(null, status);
                        }
                    }
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    BleLog.d(TAG, " ：设备连接失败...");
                    closeBluetoothGatt();
                    // A null exception is replaced with ConnectException(null, 0), so on this path
                    // the caller never receives a null exception.
                    if (exception == null) {
                        exception = new ConnectException(null, 0);
                    }
                    if (callback != null) {
                        callback.onConnectFailure(exception);
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(deviceMac)) {
                // MAC path: scans for up to 10000 ms for a device whose address matches deviceMac.
                mBluetooth.startLeScan(new PeriodMacScanCallback(deviceMac, 10000) {
                    @Override
                    public void onScanTimeout() {
                        BleLog.d(TAG, deviceMac + " ：扫描时间结束，停止扫描...");
                        //扫描完以后的具体业务逻辑
                        if (callback == null) {
                            return;
                        }
                        // On timeout a connected device is reported as status 2 with a null gatt.
                        // Otherwise failure is reported with a null exception, which, unlike the
                        // direct path, is not wrapped.
                        if (isConnected()) {
                            callback.onConnectSuccess(null, 2);
                        } else {
                            callback.onConnectFailure(null);
                        }
                    }

                    @Override
                    public void onDeviceFound(BluetoothDevice device, int rssi,
                                              byte[] scanRecord) {
                        BleLog.d(TAG, "发现设备[" + deviceMac + "]开始连接。。。");
                        // Stops scanning before connecting. setBluetoothDevice then makes the
                        // recursive call take the direct-connect branch.
                        mBluetooth.stopScan(null);

                        setBluetoothDevice(device);
                        //连接设备的具体业务逻辑
                        try {
                            // Any exception thrown by the recursive connect is swallowed here, so
                            // the caller hears only what the inner callbacks report.
                            connectDevice(callback, mIScanCallback, activity, view);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                if (deviceNames != null && deviceNames.size() < 0) {
                    BleLog.e("deviceName" + deviceNames.toString());
                    BleLog.e("deviceMac" + deviceMac);
                    callback.onConnectFailure(null);
                } else {
                    // With neither a device nor a MAC, this falls back to a 10-second name scan.
                    // The MMBleGattCallback hears nothing on this path, and the candidates arrive
                    // at mIScanCallback.
                    this.scanBluetooth(mIScanCallback, 10000L);
                }
            }
        }
    }

    /**
     * Same three-path connect as connectDevice without the Activity and View. When a device is
     * found, the MAC scan calls getHeartRate again instead of connectDevice.
     */
    public void getHeartRate(final MMBleGattCallback callback, final IScanCallback mIScanCallback) {
        isClose = false;
        mBluetooth = getBluetooth();
        BleLog.e(TAG, "connectDevice 1 ");
        if (isConnected()) {
            // Already connected: status 2 then 3 with a null gatt, and no new GATT work.
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
            BleLog.e(TAG, "蓝牙已连接 ，回调发现服务");
            return;
        }
        BleLog.e(TAG, "蓝牙未连接 ");
        if (mBluetoothDevice != null) {
            BleLog.e(TAG, "蓝牙未连接 mBluetoothDevice 不为空");
            mBluetooth.connect(mBluetoothDevice, false, new MMBleGattCallback() {

                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    // Service discovery starts only if MMBluetooth has not done it yet.
                    if (!mBluetooth.isServiceDiscoered()) {
                        gatt.discoverServices();
                    }

                    //连接成功的具体业务逻辑
                    if (mBluetooth.isConnected()) {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：连接成功...");
                        }
                        if (callback != null) {
                            callback.onConnectSuccess(gatt, status);
                        }
                    } else {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：连接失败...");
                        }
                        closeBluetoothGatt();
                        // Routes through this callback's onConnectFailure so the caller gets a
                        // wrapped ConnectException.
                        onConnectFailure(null);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    bluetoothGatt = gatt;
                    BluetoothUtil.printServices(gatt);
                    //发现服务的具体业务逻辑
                    if (mBluetooth.isServiceDiscoered()) {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：服务发现...");
                        }
                        if (callback != null) {
                            callback.onServicesDiscovered(gatt, status);
                        }
                    } else {
                        if (mBluetoothDevice != null) {
                            BleLog.d(TAG, mBluetoothDevice.getName() + " ：服务丢失...");
                        }
                        if (callback != null) {
                            callback.onServicesDiscovered(null, status);
                        }
                    }
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    BleLog.d(TAG, " ：设备连接失败...");
                    closeBluetoothGatt();
                    if (exception == null) {
                        // Wraps a null exception so the caller always receives one on the direct
                        // path.
                        exception = new ConnectException(null, 0);
                    }
                    if (callback != null) {
                        callback.onConnectFailure(exception);
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(deviceMac)) {
                mBluetooth.startLeScan(new PeriodMacScanCallback(deviceMac, 10000) {
                    @Override
                    public void onScanTimeout() {
                        BleLog.d(TAG, deviceMac + " ：扫描时间结束，停止扫描...");
                        //扫描完以后的具体业务逻辑
                        if (callback == null) {
                            return;
                        }
                        // Timeout after the MAC scan: status 2 if connected, otherwise failure
                        // with a null exception.
                        if (isConnected()) {
                            callback.onConnectSuccess(null, 2);
                        } else {
                            callback.onConnectFailure(null);
                        }
                    }

                    @Override
                    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        BleLog.d(TAG, "发现设备[" + deviceMac + "]开始连接。。。");
                        mBluetooth.stopScan(null);
                        // Storing the found device makes the recursive getHeartRate take the
                        // direct branch.
                        setBluetoothDevice(device);
                        try {
                            getHeartRate(callback, mIScanCallback);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                if (deviceNames != null && deviceNames.size() < 0) {
                    BleLog.e("deviceName" + deviceNames.toString());
                    BleLog.e("deviceMac" + deviceMac);
                    callback.onConnectFailure(null);
                } else {
                    // Without a device or MAC, candidates go to mIScanCallback after a 10-second
                    // name scan.
                    this.scanBluetooth(mIScanCallback, 10000L);
                }
            }
        }
    }

    /**
     * 停止扫描蓝牙
     */
    public void stopScanBluetooth() {
        // Fetches the shared MMBluetooth first, so this works even before any connect.
        mBluetooth = getBluetooth();
        BleLog.e(TAG, "stopScanBluetooth ");
        if (mBluetooth != null) {
            mBluetooth.stopScan(null);
        }
    }

    /**
     * Results of the latest name scan, keyed "name:mac". Each value holds the BluetoothDevice
     * under "device" and the strings under "name" and "mac". The same map object is passed to
     * onScanResult and cleared when the next scan starts.
     */
    protected final HashMap<String, Map> mScanDeviceLists = new HashMap<>();

    /**
     * 开始扫描蓝牙
     *
     * @param mIScanCallback
     * @param time
     */

    public void scanBluetooth(final IScanCallback mIScanCallback, long time) {
        mBluetooth = getBluetooth();
        BleLog.e(TAG, "scanBluetooth");
        // Returns without calling mIScanCallback when the held device is already connected.
        if (isConnected()) {
            return;
        }
        if (mBluetooth != null) {
            // Clears old results so each report holds only devices seen in this scan.
            mScanDeviceLists.clear();
            mBluetooth.startLeScan(new PeriodScanCallback(time) {

                @Override
                public void onScanTimeout() {
                    BleLog.d(TAG, deviceMac + " ：扫描时间结束，停止扫描... " + mIScanCallback);
                    //扫描完以后的具体业务逻辑
                    if (mIScanCallback == null) {
                        return;
                    }
                    // Reports everything gathered once the period ends. A null callback means the
                    // scan runs with no report.
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();
                    BleLog.d(TAG, "device: " + deviceName + "  mac: " + deviceMac);
                    // Only names that checkName accepts are kept. Unnamed devices are dropped
                    // because checkName rejects empty names.
                    if (checkName(deviceName)) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("device", device);
                        map.put("name", deviceName);
                        map.put("mac", deviceMac);
                        // For example, name X1 with MAC M gives key "X1:M", so repeated
                        // advertisements from one device overwrite a single entry.
                        String key = deviceName + ":" + deviceMac;
                        mScanDeviceLists.put(key, map);
                    }
                }
            });
        } else {
            BleLog.e("deviceName" + deviceNames.toString());
            BleLog.e("deviceMac" + deviceMac);
            if (mIScanCallback == null) {
                return;
            }
            // Without an MMBluetooth there is no scan, and the current map is reported at once.
            mIScanCallback.onScanResult(mScanDeviceLists);
        }
    }

    /**
     * Substring match against each fragment, first hit wins. With deviceNames ["BP"], the name
     * "BP-01" matches, and so does "XBP". A null or empty name, or an empty list, gives false.
     */
    public boolean checkName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        for (int i = 0; i < deviceNames.size(); i++) {
            if (deviceName.contains(deviceNames.get(i))) {
                BleLog.e(TAG, "checkName " + deviceName + " " + deviceNames.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * 获取蓝牙实例
     *
     * @return
     */
    protected MMBluetooth getBluetooth() {
        // Lazily takes the shared instance for mContext, and reuses it on later calls.
        if (mBluetooth == null) {
            mBluetooth = MMBluetooth.getInstance(mContext);
        }
        return mBluetooth;
    }

    /**
     * 向Characteristic中写入数据
     *
     * @param mIDeviceCallback
     * @param value            数据
     */
    public abstract void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value);

    /**
     * Writes value to the given service and characteristic. When not connected it reports
     * connectStateCallback(false) and stops. On success the characteristic's bytes reach parse as
     * type 0. A failure goes through the two-argument onParseCallback, where the null content ends
     * the call before the IDeviceCallback.
     */
    public void writeDataToCharacteristic(final IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid, byte[] value) {
        BleLog.d(TAG, "writeDataToCharacteristic  start");
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }
        // A null descriptor UUID addresses the characteristic itself.
        mBluetooth.newBleConnector().withUUIDString(serviceUuid, characteristicUuid, null).writeCharacteristic(value, new BleCharactCallback() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                String data = null;
                if (characteristic != null && characteristic.getValue() != null) {
                    // Bytes become space-separated hex, for example "01 A0 ", before parse sees
                    // them.
                    data = resolveData(characteristic.getValue());
                }
                BleLog.d(TAG, "writeDataToCharacteristic Success, DATA: " + data);
                onParseCallback(mIDeviceCallback, 0, data, true);
            }

            @Override
            public void onFailure(BleException exception) {
                BleLog.d(TAG, "writeDataToCharacteristic failure:" + exception.getDescription());
                onParseCallback(mIDeviceCallback, 0);
            }
        });
    }

    /**
     * 向descriptor中写入数据
     *
     * @param mIDeviceCallback
     * @param value            数据
     */
    public abstract void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value);

    /**
     * Writes value to the named descriptor. Success reaches parse as type 2, and the same
     * connected check and failure handling apply as for the characteristic write.
     */
    public void writeDataToDescriptor(final IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid, String descriptor, byte[] value) {
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }
        mBluetooth.newBleConnector()
                .withUUIDString(serviceUuid, characteristicUuid, descriptor)
                .writeDescriptor(value, new BleDescriptorCallback() {

                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        String data = null;
                        if (descriptor != null && descriptor.getValue() != null) {
                            data = resolveData(descriptor.getValue());
                        }

                        BleLog.d(TAG, "writeDataToDescriptor Success, DATA: " + data);
                        // Type 2 marks a descriptor write result for parse.
                        onParseCallback(mIDeviceCallback, 2, data, true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        BleLog.d(TAG, "writeDataToDescriptor failure");
                        onParseCallback(mIDeviceCallback, 2);
                    }
                });
    }

    /**
     * 从 characteristic 中读数据
     *
     * @param mIDeviceCallback
     */
    public abstract void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback);

    /**
     * Reads the characteristic. The value comes back through parse as type 1, or the call reports
     * connectStateCallback(false) when there is no link.
     */
    public void readDataFromCharacteristic(final IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid) {
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }
        mBluetooth.newBleConnector().withUUIDString(serviceUuid, characteristicUuid, null).readCharacteristic(new BleCharactCallback() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                String data = null;
                if (characteristic != null && characteristic.getValue() != null) {
                    data = resolveData(characteristic.getValue());
                }
                BleLog.d(TAG, "readDataFromCharacteristic Success, DATA: " + data);
                // Type 1 marks a characteristic read for parse.
                onParseCallback(mIDeviceCallback, 1, data, true);
            }

            @Override
            public void onFailure(BleException exception) {
                BleLog.d(TAG, "readDataFromCharacteristic failure");
                onParseCallback(mIDeviceCallback, 1);
            }
        });
    }

    public abstract void readDataFromDescriptor(IDeviceCallback mIDeviceCallback);

    /**
     * 从 descriptor 中读数据
     *
     * @param mIDeviceCallback
     * @param serviceUuid
     * @param characteristicUuid
     * @param descriptor
     */
    public void readDataFromDescriptor(final IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid, String descriptor) {
        // Reads a descriptor. Success passes its hex value to parse as type 3, and a missing link
        // reports connectStateCallback(false).
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }

        mBluetooth.newBleConnector().withUUIDString(serviceUuid, characteristicUuid, descriptor).readDescriptor(new BleDescriptorCallback() {

            @Override
            public void onSuccess(BluetoothGattDescriptor descriptor) {
                String data = null;
                if (descriptor != null && descriptor.getValue() != null) {
                    data = resolveData(descriptor.getValue());
                }
                BleLog.d(TAG, "readDataFromDescriptor Success, DATA: " + data);
                // Type 3 marks a descriptor read for parse.
                onParseCallback(mIDeviceCallback, 3, data, true);
            }

            @Override
            public void onFailure(BleException exception) {
                BleLog.d(TAG, "readDataFromDescriptor failure : " + exception);
                onParseCallback(mIDeviceCallback, 3);
            }
        });
    }

    /**
     * 启用Notification
     *
     * @param iDeviceCallback
     */
    public abstract void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback);

    /**
     * Runs on the main thread from mUIHandler, one second after
     * enableNotificationOfCharacteristic. It checks the link at run time, not at request time.
     * Each later notification, and the value shown on success, is passed to parse as type 4.
     */
    private void enableNotificationOfCharacteristicFormHandler(IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid) {
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }

        mBluetooth.newBleConnector()
                .withUUIDString(serviceUuid, characteristicUuid, null)
                .enableCharacteristicNotification(new BleCharactCallback() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        String data = null;
                        if (characteristic != null && characteristic.getValue() != null) {
                            byte[] values = characteristic.getValue();
                            if (values != null && values.length > 0) {
                                // Same hex rendering as resolveData: each byte becomes two
                                // upper-case digits and a space, and an empty value leaves data
                                // null.
                                StringBuilder stringBuilder = new StringBuilder(values.length);
                                for (byte byteChar : values) {
                                    stringBuilder.append(String.format("%02X ", byteChar));
                                }
                                data = stringBuilder.toString();
                            }
                        }
                        BleLog.d(TAG, "enableNotificationOfCharacteristic Success, DATA: " + data);
                        onParseCallback(mIDeviceCallback, 4, data, true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        BleLog.d(TAG, "enableNotificationOfCharacteristic failure");
                        onParseCallback(mIDeviceCallback, 4);
                    }
                });
    }

    /**
     * Queues the request for mUIHandler with a one-second delay. Repeated calls are not merged, so
     * each one runs its own setup a second after it was made.
     */
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback, String serviceUuid, String charactUuid) {
        android.os.Message msg = new android.os.Message();
        msg.what = 4;
        msg.obj = iDeviceCallback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUuid);
        bundle.putString(KEY_CHAR_ID, charactUuid);
        msg.setData(bundle);
        mUIHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 启用Notification
     *
     * @param iDeviceCallback
     */
    public abstract void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback);

    /**
     * Handler target for code 5. It checks the link, then enables notification on the named
     * descriptor, and results reach parse as type 5.
     */
    private void enableNotificationOfDescriptorFormHandler(IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid, String descriptor) {
        mBluetooth = getBluetooth();
        if (!isConnected()) {
            if (mIDeviceCallback != null) {
                mIDeviceCallback.connectStateCallback(false);
            }
            return;
        }

        mBluetooth.newBleConnector()
                .withUUIDString(serviceUuid, characteristicUuid, descriptor)
                .enableDescriptorNotification(new BleDescriptorCallback() {

                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        String data = null;
                        if (descriptor != null && descriptor.getValue() != null) {
                            data = resolveData(descriptor.getValue());
                        }
                        BleLog.d(TAG, "enableNotificationOfDescriptor Success, DATA: " + data);

                        // Type 5 marks descriptor notification for parse.
                        onParseCallback(mIDeviceCallback, 5, data, true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        BleLog.d(TAG, "enableNotificationOfDescriptor failure : " + exception);
                        onParseCallback(mIDeviceCallback, 5);
                    }
                });
    }

    /**
     * Same one-second deferral as the characteristic version, with the descriptor UUID added to
     * the Bundle.
     */
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback, String serviceUuid, String charactUuid, String desUuid) {
        android.os.Message msg = new android.os.Message();
        msg.what = 5;
        msg.obj = iDeviceCallback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUuid);
        bundle.putString(KEY_CHAR_ID, charactUuid);
        bundle.putString(KEY_DES_ID, desUuid);
        msg.setData(bundle);
        mUIHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 启用Indication
     *
     * @param iDeviceCallback
     */
    public void enableIndicateOfCharacteristic(IDeviceCallback iDeviceCallback) {

    }

    /**
     * Handler target for code 6. It uses mBluetooth as already set and does no connection check,
     * so it depends on an earlier call having filled mBluetooth. handleMessage ignores the
     * returned boolean.
     */
    private boolean enableIndicateOfCharacteristicFormHandler(IDeviceCallback mIDeviceCallback, String serviceUuid, String characteristicUuid) {
        boolean isEnable = mBluetooth.newBleConnector()
                .withUUIDString(serviceUuid, characteristicUuid, null)
                .enableCharacteristicIndicate(new BleCharactCallback() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        String data = null;
                        if (characteristic != null && characteristic.getValue() != null) {
                            byte[] values = characteristic.getValue();
                            if (values != null && values.length > 0) {
                                StringBuilder stringBuilder = new StringBuilder(values.length);
                                for (byte byteChar : values) {
                                    stringBuilder.append(String.format("%02X ", byteChar));
                                }
                                data = stringBuilder.toString();
                            }
                        }
                        BleLog.i(TAG, "enableIndicateOfCharacteristic Success, DATA: " + data);
                        // Type 6 marks an indication result for parse.
                        onParseCallback(mIDeviceCallback, 6, data, true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        BleLog.i(TAG, "enableNotificationOfCharacteristic failure");
                        onParseCallback(mIDeviceCallback, 6);
                    }
                }, characteristicUuid);
        return isEnable;
    }

    /**
     * Defers indication setup by one second through mUIHandler with code 6.
     */
    public void enableIndicateOfCharacteristic(IDeviceCallback iDeviceCallback, String serviceUuid, String charactUuid) {
        android.os.Message msg = new android.os.Message();
        msg.what = 6;
        msg.obj = iDeviceCallback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUuid);
        bundle.putString(KEY_CHAR_ID, charactUuid);
        msg.setData(bundle);
        mUIHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 数据解析
     *
     * @param type
     * @param data
     * @return
     */
    public abstract String parse(int type, String data);

    /**
     * 发现服务
     *
     * @param mIDeviceCallback
     */
    public abstract void onServicesDiscovered(IDeviceCallback mIDeviceCallback);

    /**
     * Default does nothing; subclasses may override it with the Activity and View they need.
     */
    public void initRuikangDevice(Activity activity, View mView) {
    }

    /**
     * 解析原始数据
     *
     * @param data
     * @return
     */
    protected String resolveData(byte[] data) {
        // A null or empty array gives null. Otherwise {0x1A, (byte) 0xFF} becomes "1A FF ", with a
        // trailing space, and String.format masks the sign so negative bytes print as two digits.
        if (data == null || data.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        return stringBuilder.toString();
    }

    /**
     * 解析回调
     *
     * @param mIDeviceCallback
     * @param type
     * @param data
     * @param isSuccess
     */
    public void onParseCallback(IDeviceCallback mIDeviceCallback, int type, String data, boolean isSuccess) {
        // Results are dropped while isClose is set, even those from operations started before
        // delectConnectLinstance.
        if (isClose) {
            return;
        }
        String content = null;
        if (isSuccess) {
            BleLog.d(TAG, "解析前的数据: " + data + " " + isSuccess);
            // parse runs only on success, so a failure leaves content null.
            content = parse(type, data);
            BleLog.d(TAG, "解析后的数据: " + content);
        }
        // A null callback or an empty parse result ends the call here, so parse can return null or
        // "" to report nothing.
        if (mIDeviceCallback == null || TextUtils.isEmpty(content)) {
            return;
        }
        mIDeviceCallback.onParseCallback(type, content, isSuccess);
    }

    /**
     * Failure form: isSuccess is false and there is no data, so parse is skipped and the callback
     * is not reached.
     */
    public void onParseCallback(IDeviceCallback mIDeviceCallback, int type) {
        onParseCallback(mIDeviceCallback, type, null, false);
    }
}
