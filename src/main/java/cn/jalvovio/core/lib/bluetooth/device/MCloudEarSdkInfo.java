/*
 * Drives a temperature-measuring device through the shared MeasureHelper and forwards each reading
 * as a JSON string. The constructor initialises MeasureHelper; connectDevice stores the GATT
 * callback, registers this object as listener and opens the helper. handleMessage reacts to status
 * messages by reporting connect success or failure and starting a measurement, and to data
 * messages by wrapping the temperature text in JSON for the last IDeviceCallback handed to any of
 * the GATT-style methods.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.xinyun.MeasureHelper;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信云耳温枪
 *
 */
public class MCloudEarSdkInfo extends DeviceInfo implements MeasureHelper.ICommandCallback {

    /**
     * Null until connectDevice runs; every use checks for null.
     */
    private MeasureHelper mMeasureHelper = null;

    /**
     * Set only in connectDevice; status messages call it unchecked, so connectDevice must come
     * first.
     */
    private MMBleGattCallback callback;

    private String deviceName = "mCloud";
    private String deviceMac;
    private Context mContext;

    /**
     * Set on every 1012 message: each success starts a measurement.
     */
    private boolean mMeasuring = false;

    /**
     * Replaced by each IDeviceCallback method below; only the latest one receives readings.
     */
    protected IDeviceCallback mIDeviceCallback;

    public MCloudEarSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);

        this.mContext = context;
        // 绑定信云测量服务 (MMeasureService)
        MeasureHelper.init(context);

        // Runs through the overrides, so the base class receives "mCloud" and a null MAC here.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    public MCloudEarSdkInfo(Context context) {
        this(context, null);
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

    private void connect() {
        mMeasureHelper = MeasureHelper.getInstance();

        if (mMeasureHelper != null) {
            mMeasureHelper.addListener(this);
            // Listener registration happens before the helper is opened.
            mMeasureHelper.open(3);
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback iScanCallback,
                              Activity activity, View contentView) {
        this.callback = callback;
        connect();
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mDeviceCallback,
                                          byte[] value) {
        // Nothing is written; the method only keeps the callback.
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mDeviceCallback,
                                      byte[] value) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    /**
     * Closes the helper first, then the base class state.
     */
    @Override
    public void closeBluetoothGatt() {
        if (mMeasureHelper != null) {
            mMeasureHelper.close();
        }
        super.closeBluetoothGatt();
    }

    /**
     * Outer code selects status or data messages; any other kind falls to default and is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // connection status
            case 512:
                switch (msg.arg1) {
                    case 1011:
                        BleLog.i(TAG, "connecting");
                        break;

                    case 1012:
                        BleLog.i(TAG, "onConnectSuccess---");
                        // Both callbacks get a null GATT, as no real GATT object exists on this
                        // path.
                        callback.onConnectSuccess(null, 2);
                        callback.onServicesDiscovered(null,3);
                        // Each connected status starts a new measurement when the helper exists.
                        if (mMeasureHelper != null)
                            mMeasureHelper.measure();
                        // Records whether a measurement was started.
                        mMeasuring = mMeasureHelper != null;
                        break;

                    case 1013:
                        BleLog.i(TAG, "connect failed");
                        callback.onConnectFailure(null);
                        break;

                    case 1007:
                    case 1014:
                        BleLog.i(TAG, "device disconnected");
                        callback.onConnectFailure(null);
                        break;

                    case 1006:
                        BleLog.i(TAG, "not found");
                        break;

                    case 1002:
                        BleLog.i(TAG, "searching");
                        break;

                    default:
                        break;
                }
                break;

            // measured data
            case 514:
                // Only the low four bits of arg1 are compared, e.g. arg1 0x12 (18) masks to 2 and
                // is handled, while 0x13 masks to 3 and is dropped.
                if ((msg.arg1 & 0xf) == 2) {
                    JSONObject jsonObject = new JSONObject();
                    // Text containing this word is dropped without any callback.
                    if (msg.obj.toString().contains("终端")) {
                        return;
                    }
                    String temperature = (String) (msg.obj);
                    try {
                        jsonObject.put("deviceType", 5);
                        // The temperature is sent as the raw text, not as a number.
                        jsonObject.put("temperature", "" + temperature);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without a callback the reading is dropped silently.
                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0,
                                jsonObject.toString(), true);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public String parse(int command, String result) {
        // Readings reach the app via onParseCallback, so this always returns null.
        return null;
    }

}
