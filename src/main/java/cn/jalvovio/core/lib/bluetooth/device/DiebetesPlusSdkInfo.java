/*
 * Adapts a vendor glucose-meter SDK to the DeviceInfo Bluetooth interface by running the SDK's
 * blocking calls on worker threads and reporting back through the stored callbacks. scanBluetooth
 * keeps the scan callback and starts scanTangPlus, which reports the found device's MAC as an "id"
 * map. connectDevice keeps the GATT callback and starts connectTangPlus, which scans again,
 * signals connection and service discovery, reads the stored readings and sends the first one as
 * JSON. The IDeviceCallback that receives that JSON is whichever one was passed last to a read,
 * write, notify or onServicesDiscovered method, so one of them must have been called by then. Stop
 * and close paths shut both the service and the device handle.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.telnovan.diebetes.DiebetesPlus;
import com.telnovan.diebetes.DiebetesPlusData;
import com.telnovan.diebetes.DiebetesPlusException;
import com.telnovan.diebetes.DiebetesPlusService;
import com.telnovan.diebetes.ExampleListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 糖点SDK 连接
 */
public class DiebetesPlusSdkInfo extends DeviceInfo {
    private boolean connectState;
    private DiebetesPlus mDiebetesPlus;
    private DiebetesPlusService mDiebetesPlusService;

    /**
     * Default name; the constructor writes it into the superclass through the overridden
     * setDeviceName.
     */
    private String deviceName = "TANGPLUS_CODE";
    private String deviceMac = "";
    private int scanStatus = 0;
    private MMBleGattCallback callback;
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;

    public DiebetesPlusSdkInfo(Context mContext) {
        this(mContext, null);
    }

    public DiebetesPlusSdkInfo(Context mContext, MMBluetooth mMMBluetooth) {
        super(mContext, mMMBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        // Created once and reused; init is called again at the start of every scan and connect.
        mDiebetesPlusService = new DiebetesPlusService();
    }


    @Override
    public void scanBluetooth(IScanCallback mIScanCallback, long times) {
        // The times argument is not used; the scan lasts as long as the SDK's scan call.
        this.mIScanCallback = mIScanCallback;
        scanTangPlus();

    }


    /**
     * 扫描糖点plus设备
     */
    public void scanTangPlus() {
        // A new thread per call keeps the SDK's scan off the caller's thread, so the callbacks
        // fire on that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleLog.i(TAG, "scanBluetooth======");
                try {
                    mDiebetesPlusService.init(mContext);
                    mDiebetesPlus = mDiebetesPlusService.scan();
                    if (mIScanCallback !=null){
                        // The result is a raw HashMap whose single key "id" holds the device MAC.
                        HashMap getDeviceID = new HashMap();
                        getDeviceID.put("id",mDiebetesPlus.getMac());
                        mIScanCallback.onScanResultId(getDeviceID);
                    }
                } catch (DiebetesPlusException e) {
                    e.printStackTrace();
                    // On an SDK failure, no id is reported; the callback gets the superclass's
                    // mScanDeviceLists instead.
                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }

            }
        }).start();


    }


    /**
     * 连接糖点plus设备
     */

    public void connectTangPlus() {
        // Closes the service and any earlier device handle before the fresh init and scan below.
        stopScanBluetooth();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleLog.i(TAG, "connectTangPlus======");
                try {
                    mDiebetesPlusService.init(mContext);
                    mDiebetesPlus = mDiebetesPlusService.scan();
                    // Connection success and service discovery are signalled with a null GATT
                    // object and the status values 2 and 3.
                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);

                    mDiebetesPlus.onProgress(new ExampleListener());
                    //关闭
                    mDiebetesPlusService.close();
                    List<DiebetesPlusData> effectiveDatas = mDiebetesPlus.readData();
                    // These stay empty strings when the list is null or empty, and the JSON below
                    // is still sent with those empty values.
                    String glucoseValue = "";
                    String time = "";
                    if (effectiveDatas != null && effectiveDatas.size() > 0) {
                        DiebetesPlusData d = effectiveDatas.get(0);
                        // Only the first entry of the list is reported; the raw value is in
                        // hundredths, e.g. 735 becomes "7.35".
                        BleLog.i(TAG, "bg last value=======" + (d.getValue().intValue() / 100.0));
                        // The time is the reading's Date in epoch milliseconds.
                        BleLog.i(TAG, "bg last time=======" + (d.getTime().getTime()));

                        glucoseValue = "" + (d.getValue().intValue() / 100.0);
                        time = "" + (d.getTime().getTime());
                    }
                    if (mIDeviceCallback != null) {
                        JSONObject object = new JSONObject();
                        try {
                            // The parse callback gets flag 0 and true, with deviceType 4 and
                            // needTime true in the payload.
                            object.put("deviceType", 4);
                            object.put("glucoseValue", glucoseValue);
                            object.put("time", time);
                            object.put("needTime", true);
                            if (mIDeviceCallback != null) {
                                mIDeviceCallback.onParseCallback(0, object.toString(), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (DiebetesPlusException e) {
                    e.printStackTrace();
                    BleLog.i(TAG, "DiebetesPlusException=======" + e);
                    //连接失败处理操作
                    callback.onConnectFailure(null);
                }

            }
        }).start();
    }

    @Override
    public void closeBluetoothGatt() {
        // The service is created in the constructor and never cleared, so each call closes it and,
        // when a connect callback was set, reports a ConnectException(null, 0).
        if (mDiebetesPlusService !=null){
            mDiebetesPlusService.close();
            if (callback!=null){
                BleLog.i(TAG, "closeBluetoothGatt  onConnectFailure=======");
                callback.onConnectFailure(new ConnectException(null, 0));
            }
        }
        if (mDiebetesPlus!=null){
            mDiebetesPlus.close();
        }
    }

    @Override
    public void stopScanBluetooth() {
        // Sets scanStatus to 0; connectDevice sets it to 2.
        scanStatus = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
        if (mDiebetesPlusService !=null){
            mDiebetesPlusService.close();
        }
        if (mDiebetesPlus!=null){
            mDiebetesPlus.close();
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mScanCallback, Activity mActivity, View mConnectButton) {
        scanStatus = 2;
        BleLog.e(TAG, "connectDevice bod ");
        // The callback and scan callback must be stored before connectTangPlus starts, because its
        // thread reads them.
        this.callback = callback;
        this.mIScanCallback = mScanCallback;
        connectTangPlus();
    }

    @Override
    public boolean isConnected() {
        return connectState;
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // The name and MAC are also set through the overrides below, so the local fields match the
        // superclass.
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        // Keeps the local field equal to the value given to the superclass.
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mCallback) {
        // Like the read, write and notify methods below, this only records the callback that
        // connectTangPlus reports to.
        this.mIDeviceCallback = mCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mCallback, byte[] bytes) {
        // The byte array is ignored; nothing is written to the device.
        this.mIDeviceCallback = mCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mCallback, byte[] bytes) {
        this.mIDeviceCallback = mCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mCallback) {
        this.mIDeviceCallback = mCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mCallback) {
        this.mIDeviceCallback = mCallback;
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
    public String parse(int flag, String mValue) {
        // Readings are parsed in connectTangPlus, so this returns null for every flag and value.
        return null;
    }

}
