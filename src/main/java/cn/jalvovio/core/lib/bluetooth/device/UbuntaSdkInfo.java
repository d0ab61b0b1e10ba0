/*
 * Adapts a vendor body-scale SDK to the DeviceInfo contract, so callers can scan for, connect to
 * and read a scale through the same methods as other devices. The constructor builds the SDK
 * object with a connection status listener and a data listener, binds its service, and hands
 * innerScanListener to the scan service. scanBluetooth and connectDevice start the same scan;
 * scanStatus decides whether each matching device found is collected into mScanDeviceLists for the
 * scan callback or, on a MAC match, connected to. Connection events go to the stored
 * MMBleGattCallback. Weight and body readings are turned into JSON strings and passed to
 * mIDeviceCallback, which the read, write and notification overrides only store.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.cyrevo.sdk.BTNotReadyException;
import com.cyrevo.sdk.BTStatusListener;
import com.cyrevo.sdk.BluetoothSDKBase;
import com.cyrevo.sdk.BodyInfo;
import com.cyrevo.sdk.IDataListener;
import com.cyrevo.sdk.bt.InnerScanListener;
import com.cyrevo.sdk.bt.scan.BluetoothScanService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UbuntaSdkInfo extends DeviceInfo{

    private String deviceName = "cyrevo hs 01";
    private String deviceMac = "";
    private BluetoothSDKBase bluetoothSDK;
    /**
     * The scan service comes from getInstance when the object is built; the constructor then
     * initialises it with innerScanListener, so every scan result this object sees arrives through
     * that listener.
     */
    private BluetoothScanService scanService = BluetoothScanService.getInstance();
    private MMBleGattCallback callback;
    private boolean find = false;
    private Context context;
    private String UID ;

    private IScanCallback mIScanCallback;
    // 0 = idle, 1 = scanning for a list, 2 = scanning to connect to deviceMac
    private int scanStatus = 0;

    private InnerScanListener innerScanListener = new InnerScanListener() {
        @Override
        public void scanStart() {
            BleLog.e(TAG, "scanStart ");
        }

        @Override
        public void scanDevice(BluetoothDevice bluetoothDevice) {
            // Devices without a name, or whose name contains neither model string, are dropped at
            // once. A name such as "cyrevo hs 02 x" passes because the test uses contains rather
            // than equals.
            if (bluetoothDevice.getName() == null || !(bluetoothDevice.getName().contains("cyrevo hs 01") || bluetoothDevice.getName().contains("cyrevo hs 02"))) {
                return;
            }
            String name = bluetoothDevice.getName();
            String mac = bluetoothDevice.getAddress();
            BleLog.e(TAG, "scanDevice  " + name + "  " + mac);
            // Devices are listed when no MAC is set or the scan is not a connect scan. The key is
            // name plus ":" plus MAC, so the same scale seen twice overwrites its entry instead of
            // adding a second one.
            if (TextUtils.isEmpty(deviceMac) || scanStatus != 2) {
                HashMap map = new HashMap<>();
                map.put("device", bluetoothDevice);
                map.put("name", name);
                map.put("mac", mac);
                mScanDeviceLists.put(name + ":" + mac, map);
            } else {
                BleLog.e(TAG, "scanDevice  deviceMac 不为null" + deviceMac + "  " + mac);
                if (deviceMac.equals(mac)) {
                    BleLog.e(TAG, "scanDevice  找到设备，开始连接" + name + "  " + mac);
                    // The scan is stopped before connecting. If connectBT fails, the service is
                    // bound again and the connect is retried once, and only a second failure
                    // reports onConnectFailure. A device whose MAC differs is ignored and the scan
                    // goes on.
                    scanService.stopScan();
                    boolean connectBT = bluetoothSDK.connectBT(name, mac);
                    BleLog.e(TAG, "bluetoothSDK  连接 " + connectBT);
                    if (!connectBT) {
                        bindS = bluetoothSDK.bindService();
                        if (!bindS) {
                            BleLog.e(TAG, " 米熊体重秤绑定服务失败");
                        }
                        connectBT = bluetoothSDK.connectBT(name, mac);
                        if (!connectBT) {
                            if (callback != null) {
                                callback.onConnectFailure(new ConnectException(null, 0));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void scanFinished(BluetoothDevice bluetoothDevice) {
            BleLog.e(TAG, " scanFinished " +  scanStatus + "  " + mIScanCallback);
            // Only a list scan (status 1) delivers results when the scan ends. A connect scan that
            // never meets the target MAC reports nothing here.
            if (mIScanCallback != null && scanStatus == 1) {
                mIScanCallback.onScanResult(mScanDeviceLists);
            }
        }
    };

    private BTStatusListener onBtStatusListener = new BTStatusListener() {
        @Override
        public void onScanStart() {
            BleLog.e(TAG, "onScanStart ");
        }

        @Override
        public void onScanEnd(boolean b) {
            BleLog.e(TAG, "onScanEnd " + b);

        }

        @Override
        public void onConnectStart() {
            BleLog.e(TAG, "onConnectStart ");
        }

        @Override
        public void onConnecting() {
            BleLog.e(TAG, "onConnecting ");
        }

        @Override
        public void onConnectSuccess(String name, String address) {
            BleLog.e(TAG, "onConnectSuccess " + name + " " + address);
            // Success is reported twice in a row, as connected (2) and services discovered (3),
            // both with a null first argument, so the caller's flow moves straight on to its
            // services-discovered step.
            if(callback != null){
                callback.onConnectSuccess(null , 2);
                callback.onServicesDiscovered(null , 3);
            }
        }

        @Override
        public void onConnectFailed() {
            BleLog.e(TAG, "onConnectFailed ");
            // A failed connect and a disconnect take the same path: disconnect through the SDK,
            // then report a ConnectException to the callback.
            closeBluetoothGatt();
            if(callback != null){
                callback.onConnectFailure(new ConnectException(null, 0));
            }
        }

        @Override
        public void onDisconnected() {
            BleLog.e(TAG, "onDisconnected ");
            closeBluetoothGatt();
            if(callback != null){
                callback.onConnectFailure(new ConnectException(null, 0));
            }
        }

        @Override
        public void onReadWriteStatus(boolean read, boolean write) {
            BleLog.e(TAG, "onReadWriteStatus " + read + "　" + write);
            // The user profile is sent only once the SDK reports that both reading and writing are
            // ready. Sex 1 picks the man variant and every other value picks the woman variant.
            // BTNotReadyException is only printed, so the profile may go unsent without the caller
            // knowing.
            if(read && write) {
                try {
                    if (personBean.getSex() == 1) {
                        bluetoothSDK.weightVisitorMan(personBean.getHeight(), personBean.getAge());
                    } else {
                        bluetoothSDK.weightVisitorWoman(personBean.getHeight(), personBean.getAge());
                    }
                } catch (BTNotReadyException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * True while the profile has not yet been resent during the current weighing. It is cleared
     * after the first non-zero weight notification and set again once body info arrives.
     */
    private boolean firstData = true;
    private IDataListener dataListener = new IDataListener() {


        @Override
        public void onReadHardwareID(String s) {
            BleLog.e(TAG, "onReadHardwareID " + s);
        }

        @Override
        public void onSetHardwareId(int i) {
            BleLog.e(TAG, "onSetHardwareId " + i);
        }

        @Override
        public void onResetHardwareId(int i) {
            BleLog.e(TAG, "onResetHardwareId " + i);
        }

        @Override
        public void onReadHardwareSoftVar(int i) {
            BleLog.e(TAG, "onReadHardwareSoftVar ");
        }

        @Override
        public void onScaleUser(int i) {
            BleLog.e(TAG, "onScaleUser " + i);
        }

        @Override
        public void onNotificationWeight(int i, float v) {
            BleLog.e(TAG, "onNotificationWeight " + i + " " + v);
            JSONObject resutl = new JSONObject();
            try {
                resutl.put("deviceType", 7);
                resutl.put("bodyFat", 1);
                // A first argument of 0 maps to operationType "1". Any other value maps to "0"
                // and, on the first such reading, resends the profile. The weight is stored as a
                // string, so 62.5 becomes "62.5".
                if(i == 0){
                    resutl.put("operationType", "1");
                }else{

                    if(firstData){
                        try {
                            if (personBean.getSex() == 1) {
                                bluetoothSDK.weightVisitorMan(personBean.getHeight(), personBean.getAge());
                            } else {
                                bluetoothSDK.weightVisitorWoman(personBean.getHeight(), personBean.getAge());
                            }
                        } catch (BTNotReadyException e) {
                            e.printStackTrace();
                        }
                        firstData = false;
                    }
                    resutl.put("operationType", "0");
                }
                resutl.put("weight", ""+v);
                resutl.put("unit", "kg");
                BleLog.e(TAG, "parseResult " + resutl.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(mIDeviceCallback != null){
                mIDeviceCallback.onParseCallback(0,  resutl.toString(), true);
            }
        }

        @Override
        public void onNotificationBodyInfo(BodyInfo bodyInfo) {
            BleLog.e(TAG, "onNotificationBodyInfo " + bodyInfo.toString());
            JSONObject resutl = new JSONObject();
            try {
                resutl.put("deviceType", 7);
                resutl.put("operationType", "2");
                resutl.put("bodyFat", 1);
                resutl.put("weight", (double)bodyInfo.weight);
                resutl.put("bone", (double)bodyInfo.bone);
                resutl.put("inFat", bodyInfo.inFat);
                resutl.put("water", (double)bodyInfo.water);
                // Muscle is taken as a percentage of weight and converted to a mass. For example,
                // muscle 40 and weight 60 give 40 / 100 * 60 = 24.0.
                resutl.put("muscle", (double)(bodyInfo.muscle / 100f * bodyInfo.weight));
                resutl.put("bmr", bodyInfo.bmr);
                // BMI uses the profile height in centimetres. For example, weight 60 and height
                // 170 give 60 / (1.7 * 1.7) ≈ 20.76, stored as a string. A height of 0 divides by
                // zero and gives "Infinity".
                resutl.put("bmi", ""+(float) (bodyInfo.weight / (((float)personBean.getHeight()/100.0)*((float)personBean.getHeight()/100.0))));
                resutl.put("unit", "kg");
                BleLog.e(TAG, "parseResult " + resutl.toString());
                // The callback is inside the try, so a JSON error sends nothing. firstData is
                // reset afterwards in either case.
                if(mIDeviceCallback != null){
                    mIDeviceCallback.onParseCallback(0,  resutl.toString(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            firstData = true;
        }
    };
    /**
     * Holds the result of the latest bindService call, from the constructor or from the retry in
     * scanDevice.
     */
    boolean bindS;

    public UbuntaSdkInfo(Context f) {
        this(f , null);
    }

    /**
     * The name and MAC are set before the SDK object exists, so both fields are ready before any
     * scan can start. The SDK must be created before bindService and before isConnected can be
     * called.
     */
    public UbuntaSdkInfo(Context f , MMBluetooth mmBluetooth) {
        super(f , mmBluetooth);
        context = f;
        // The base class's name and MAC are seeded from the defaults, an "cyrevo hs 01" name and an
        // empty MAC, so scanDevice stays in list mode until a MAC is set.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        bluetoothSDK = new BluetoothSDKBase(context, onBtStatusListener, dataListener);
        BleLog.e(TAG, "connectDevice bindService ");
        bindS = bluetoothSDK.bindService();
        if (!bindS) {
            BleLog.e(TAG, " 米熊体重秤绑定服务失败");
        }

        scanService.init(context, -1, null, innerScanListener);
    }

    @Override
    public void closeBluetoothGatt() {
        try {
            if (bluetoothSDK != null) {
                bluetoothSDK.disconnectBT();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity activity, View bridge) {
        // The connect mode and both callbacks are stored before the connected check. An already
        // connected scale therefore returns early with the callbacks replaced and no callback
        // fired. Otherwise the list is cleared and the scan started, and the connect itself
        // happens in scanDevice. With an empty MAC, found devices only fill the list.
        scanStatus = 2;
        BleLog.e(TAG, "connectDevice bod ");
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        if (isConnected()) {
            BleLog.e(TAG, "connectDevice isConnected ");
            return;
        }
        BleLog.e(TAG, "connectDevice bod 2");
        BleLog.e(TAG, "connectDevice bod 扫描 " + scanService);
        mScanDeviceLists.clear();
        if (scanService != null) {
            scanService.startScan();
        }
    }

    @Override
    public void stopScanBluetooth() {
        // Resetting to idle also stops scanFinished from delivering a list for this scan.
        scanStatus = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
        if (scanService != null) {
            scanService.stopScan();
        }
    }

    @Override
    public void scanBluetooth(IScanCallback callback, long timeout) {
        // List mode is set even when the method returns early because the scale is already
        // connected, in which case neither a scan nor a callback happens. Without a scan service,
        // the current list is returned at once.
        mIScanCallback = callback;
        scanStatus = 1;
        BleLog.e(TAG, "scanBluetooth 1 ");
        if (isConnected()) {
            return;
        }
        if (scanService != null) {
            mScanDeviceLists.clear();
            scanService.startScan();
            BleLog.e(TAG, "startScan 1 ");
        } else {
            BleLog.e("deviceName" + deviceName);
            BleLog.e("deviceMac" + deviceMac);
            if (callback == null) {
                return;
            }
            callback.onScanResult(mScanDeviceLists);
        }

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // Only stores the callback. Readings reach it later through dataListener, not through any
        // GATT reads.
        enableNotificationOfCharacteristic(mIDeviceCallback);
    }


    @Override
    public boolean isConnected() {
        BleLog.e(TAG, "isConnected 0");
        if (!bluetoothSDK.isConnectedBT()) {
            return false;
        }
        BleLog.e(TAG, "isConnected 1");
        return true;
    }




    @Override
    public void setDevice(String name, String mac) {
        // The base class is updated here and again through setDeviceName and setDeviceMac. The
        // local deviceMac copy is the value scanDevice compares against, so it must be set before
        // connectDevice.
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        this.deviceName = name;
    }

    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        this.deviceMac = mac;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] hex) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] hex) {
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
    public String parse(int len, String hex) {
        return null;
    }


}
