/*
 * Connects to a heart-rate and breathing device through the BleConnectionManger SDK singleton
 * rather than raw GATT calls. The constructor initialises the SDK and registers a listener after
 * 500 ms. scanBluetooth starts a search after 3 s. The listener then either fills and reports
 * mScanDeviceLists (scan mode) or connects to the device whose MAC equals deviceMac (connect mode,
 * isConnect true). After the SDK confirms the connection, non-zero heart-rate and breathing values
 * are sent as deviceType 8 JSON to the IDeviceCallback. The read, write and notify overrides only
 * store that callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.norvaria.sdk.ble.manger.BleConnectionInterface;
import cc.norvaria.sdk.ble.manger.BleConnectionManger;
import cc.norvaria.sdk.ble.utils.MyBleDevice;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NorvaRia 心率、呼吸设备
 */
public class BodayPlusSdkInfo extends DeviceInfo {
    /**
     * Both callbacks are set by connectDevice, and callback is called without a null check in the
     * listener, so connectDevice must run before the SDK reports a connection or a drop.
     */
    private IScanCallback mIScanCallback;
    private MMBleGattCallback callback;
    /**
     * Set when the SDK reports a connection or a reconnect.
     */
    private cc.norvaria.sdk.ble.utils.DeviceInfo mDeviceInfo;

    private String deviceName = "BodyP";
    private String deviceMac = "";

    /**
     * isConnect picks the listener's mode for search results: false lists devices for the scan
     * callback, true connects to the device matching deviceMac.
     */
    private BodyResuleListener mBodyResuleListener = null;
    private boolean isConnect = false;


    public BodayPlusSdkInfo(Context context) {
        this(context,null);
    }

    public BodayPlusSdkInfo(Context context, MMBluetooth mm) {
        super(context,mm);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        mBodyResuleListener = new BodyResuleListener();
        // The SDK is given the Application from the context; after 500 ms, message 11 registers
        // the listener with false.
        BleConnectionManger.getInstance().init((Application) context.getApplicationContext());
        // mainHandler is a field initializer, so it already exists when the constructor posts to
        // it.
        mainHandler.sendEmptyMessageDelayed(11,500);
    }

    @Override
    public void closeBluetoothGatt() {
        // Removes the listener before disconnecting, so connectDevice must add it again before
        // further events are seen.
        super.closeBluetoothGatt();
        BleConnectionManger.getInstance().removeConnectionListener(mBodyResuleListener);
        BleConnectionManger.getInstance().switchEcgChannel(false);
        BleConnectionManger.getInstance().disconnect();
    }

    @Override
    public void stopScanBluetooth() {
        // Turns the ECG channel off and disconnects; the listener stays registered.
        BleLog.e(TAG, "stopScanBluetooth 1 " );
        BleConnectionManger.getInstance().switchEcgChannel(false);
        BleConnectionManger.getInstance().disconnect();
    }

    @Override
    public void scanBluetooth(IScanCallback mIScanCallback, long timeout) {
        BleLog.e(TAG, "scanBluetooth bod " + BleConnectionManger.getInstance() );
        isConnect = false;
        this.mIScanCallback = mIScanCallback;
        mScanDeviceLists.clear();
        mainHandler.sendEmptyMessageDelayed(12,3000);
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the object;
     * message 11 registers the listener and message 12 starts a search.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    BleLog.e(TAG, "addConnectionListener 1 " );
                    BleConnectionManger.getInstance().addConnectionListener(mBodyResuleListener, false);
                    break;
                case 12:
                    BleConnectionManger.getInstance().searchDevice();
                    break;
            }
        }
    };


    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback, Activity context, View connectBtn) {
        BleLog.e(TAG, "connectDevice bod " );
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        // scanBluetooth resets isConnect to false, and the next line sets it to true well before
        // the delayed search runs, so results are handled in connect mode.
        BleConnectionManger.getInstance().addConnectionListener(mBodyResuleListener, true);
        scanBluetooth(mIScanCallback, 10000);
        isConnect = true;
    }

    @Override
    public void setDevice(String deviceName,String deviceMac) {
        super.setDevice(deviceName,deviceMac);
        BleLog.e(TAG, "deviceName   "  + deviceName );
        BleLog.e(TAG, "deviceMac  "  + deviceMac );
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
    public String parse(int code, String info) {
        return null;
    }

    private class BodyResuleListener implements BleConnectionInterface {

        @Override
        public void bleDispatchMessage(Message msg) {
            BleLog.i(TAG, "bleDispatchMessage====" + msg.what);
            switch (msg.what) {
                // In scan mode each device is stored under "name:mac", with a null "device" entry,
                // and a repeated key replaces the earlier entry. In connect mode the first device
                // whose MAC equals deviceMac is connected and the loop stops.
                case 110:
                    ArrayList<MyBleDevice> deviceArrayList=(ArrayList<MyBleDevice>)msg.obj;
                    for (MyBleDevice mBleDevice:deviceArrayList) {
                        if (!isConnect) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("device", null);
                            map.put("name", mBleDevice.getDeviceName());
                            map.put("mac", mBleDevice.getMacAddress());
                            mScanDeviceLists.put(mBleDevice.getDeviceName() + ":" + mBleDevice.getMacAddress(), map);
                        } else {
                            String mac = mBleDevice.getMacAddress();
                            BleLog.i(TAG, "mac====" + mac);
                            BleLog.i(TAG, "deviceMac====" + deviceMac);
                            if (deviceMac != null && deviceMac.equals(mac)) {
                                BleConnectionManger.getInstance().connectDevice(mBleDevice);
                                break;
                            }
                        }
                    }
                    // The whole accumulated list is reported after each batch, only in scan mode.
                    if (mIScanCallback != null && !isConnect) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                    break;
                case 111:
                    // On connection the ECG channel is switched on, and success is reported with a
                    // null gatt using codes 2 and 3.
                    mDeviceInfo=(cc.norvaria.sdk.ble.utils.DeviceInfo)msg.obj;
                    BleConnectionManger.getInstance().switchEcgChannel(true);
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);
                    break;
            }
        }

        @Override
        public void bleDataCallBack(int type, int data) {
            // A zero value is dropped for every type. Type 3 is reported as HeartRate and type 4
            // as breath_times; for example, type 3 with 72 gives {"deviceType":8,"HeartRate":72},
            // and any other type is ignored.
            if (data == 0){
                return;
            }
            if(type == 3)
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 8);
                    jsonObject.put("HeartRate", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(BluetoothGatt.GATT_SUCCESS,jsonObject.toString(),true);
                }

            }else if(type == 4)
            {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 8);
                    jsonObject.put("breath_times", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(BluetoothGatt.GATT_SUCCESS,jsonObject.toString(),true);
                }
            }
        }

        @Override
        public void bleHeartDataError() {
            BleLog.i(TAG, "bleHeartDataError+");
        }

        @Override
        public void blePowerLevel(byte power) {
            BleLog.i(TAG, "blePowerLevel====" + power);
        }

        @Override
        public void bleReConnectDevice(cc.norvaria.sdk.ble.utils.DeviceInfo deviceInfo) {
            BleLog.i(TAG, "bleReConnectDevice====" + deviceInfo);
            mDeviceInfo=deviceInfo;
        }

        @Override
        public void bleDeviceDisconnect() {
            BleLog.i(TAG, "bleDeviceDisconnect====");
            // A drop reaches the caller as a connect failure with a null gatt.
            callback.onConnectFailure(null);
        }

        @Override
        public void bleCoreModule(byte power) {
            BleLog.i(TAG, "bleCoreModule====" + power);
        }
    }
}
