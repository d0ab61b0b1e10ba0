/*
 * Reads a LinkTop-style thermometer through the LtThermometerApi singleton instead of GATT.
 * connectDevice, given a MAC and a name containing "LinkTC", starts a temperature scan for that
 * MAC and then reports connect success and service discovery to the MMBleGattCallback right away.
 * Readings arrive in scanLeDeviceCallback, are filtered by MAC, raised to at least 32, and sent as
 * JSON to the stored IDeviceCallback. The GATT-style methods only store that callback. scanStatus
 * decides whether the end of a scan passes the scanned device list to the IScanCallback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.zendatro.bleutil.LtThermometerApi;
import com.zendatro.bleutil.intf.OnScanTemperatureCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkTopSdkInfo extends DeviceInfo {


    /**
     * "LinkTC" is also the substring connectDevice requires; setDeviceName replaces this local
     * copy along with the base value.
     */
    private String deviceName = "LinkTC";
    private String deviceMac = "";
    private LtThermometerApi thermometerApi;
    private IScanCallback mIScanCallback;
    private MMBleGattCallback callback;
    private int scanStatus = 0; // 0 停止扫描，1 扫描连接，2 正常扫描
    private boolean connectState;

    public LinkTopSdkInfo(Context context) {
        this(context, null);
    }

    public LinkTopSdkInfo(Context context, MMBluetooth mBleClient) {
        super(context, mBleClient);
        setDeviceName(this.deviceName);
        setDeviceMac(this.deviceMac);

        // The API is obtained once here and shared by the scan, stop and close paths.
        thermometerApi = LtThermometerApi.getInstance(context);
    }

    @Override
    public void closeBluetoothGatt() {
        // The scans are stopped, the state cleared and a ConnectException(null, 0) reported only
        // when the API exists; the report goes to the callback saved by connectDevice, if any.
        if (null != thermometerApi) {
            thermometerApi.stopScanLeDevice();
            thermometerApi.stopScanTemperature();
            connectState = false;
            if (null != callback) {
                callback.onConnectFailure(new ConnectException(null, 0));
            }
        }
    }

    @Override
    public void stopScanBluetooth() {
        // Setting status 0 before stopping makes a later OnNoTemperature return without reporting.
        scanStatus = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
        if (null != thermometerApi) {
            thermometerApi.stopScanLeDevice();
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback,
                              Activity activity, View noBlutoothView) {
        // With status 2 and a MAC set, OnNoTemperature does nothing; it reports the list only when
        // the MAC is empty.
        scanStatus = 2;
        BleLog.e(TAG, "connectDevice bod ");
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;

        // If the MAC is empty or the name lacks "LinkTC", nothing is started and the callback
        // receives neither success nor failure.
        if (!TextUtils.isEmpty(deviceMac) && deviceName.contains("LinkTC")) {
            thermometerApi.scanTemperature(deviceMac, scanLeDeviceCallback);

            // The flag is set before the callbacks fire, so isConnected already returns true
            // inside them.
            connectState = true;
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
        }

    }

    @Override
    public boolean isConnected() {
        // connectState is set when connectDevice reports success and cleared by closeBluetoothGatt.
        return connectState;
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        // These overrides keep both the base values and the local copies that connectDevice and
        // the scan callback read.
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
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        // No GATT traffic happens here; this and the following methods only record the receiver
        // for scan readings.
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback,
                                             byte[] data) {
        this.mIDeviceCallback = callback;

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public String parse(int code, String data) {
        // This returns null rather than JSON, since readings come from the SDK scan callback.
        return null;
    }


    /**
     * This is an instance field, so its callback reads the current deviceMac, scanStatus and
     * callbacks when it fires.
     */
    OnScanTemperatureCallback scanLeDeviceCallback = new OnScanTemperatureCallback() {
        @Override
        public void onScanTemperatureResult(String s, double v, int i) {
            BleLog.e(TAG,"s=============== "+s);
            BleLog.e(TAG,"v=============== "+v);
            BleLog.e(TAG,"i=============== "+i);

            // Results for any other MAC are ignored; equals needs an exact, case-sensitive match.
            if (deviceMac.equals(s)) {
                JSONObject obj = new JSONObject();
                // The negated test also catches NaN, whose comparisons are false. 30.1 is raised
                // to 32.0, while 36.6 passes through and is sent as "36.6".
                if(!(v >= 32)){
                    v = 32;
                }
                try {
                    obj.put("deviceType", 5);
                    obj.put("temperature", "" + v);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BleLog.e(TAG,"tem=============== "+v);
                if (mIDeviceCallback != null)
                    mIDeviceCallback.onParseCallback(0, obj.toString(),true);
            }

        }

        @Override
        public void OnNoTemperature() {
            BleLog.e(TAG, "onScanEnd " + mIScanCallback);
            // Without a scan callback there is no one to report to.
            if (null == mIScanCallback) {
                return;
            }
            BleLog.e(TAG, "onScanEnd  1");
            BleLog.e(TAG, "onScanEnd  2");
            // Status 0 is checked first, so a stopped scan never reports, even with an empty MAC.
            // Otherwise the list is passed on when the MAC is empty or the status is 1.
            if (scanStatus == 0) {
                BleLog.e(TAG, "onScanEnd  3");
                return;
            } else if (TextUtils.isEmpty(deviceMac) || scanStatus == 1) {
                BleLog.e(TAG, "onScanEnd  4");
                mIScanCallback.onScanResult(mScanDeviceLists);
            } else {
                BleLog.e(TAG, "onScanEnd  5");
            }
        }
    };

}
