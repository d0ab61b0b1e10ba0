/*
 * Drives a blood-pressure device through the shared MeasureHelper and turns each reading into a
 * JSON string. The constructor initialises MeasureHelper; connectDevice stores the GATT callback,
 * registers this object as listener and opens the helper. On the connected status handleMessage
 * reports success and starts a measurement. A data message with arg1 2 and arg2 0 goes to
 * showData, which splits the text on ";" into the two pressures and the pulse and hands JSON to
 * the IDeviceCallback stored last by the GATT-style methods.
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

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信云血压计
 *
 */
public class MCloudPressureSdkInfo extends DeviceInfo implements
        MeasureHelper.ICommandCallback {

    /**
     * Null until connectDevice runs; each use checks for null.
     */
    private MeasureHelper mMeasureHelper = null;

    /**
     * Set only by connectDevice; status messages use it unchecked, so connectDevice must run
     * first.
     */
    private MMBleGattCallback callback;

    private String deviceName = "mCloud";
    private String deviceMac;
    private Context mContext;

    /**
     * Set on every 1012 message, as in the ear thermometer: each success starts a measurement.
     */
    private boolean mMeasuring = false;

    /**
     * Overwritten by every IDeviceCallback method; only the latest receives readings.
     */
    protected IDeviceCallback mIDeviceCallback;

    public MCloudPressureSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);

        this.mContext = context;
        // 绑定信云测量服务 (MMeasureService)
        MeasureHelper.init(context);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    public MCloudPressureSdkInfo(Context context) {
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
            mMeasureHelper.open(13);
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
        // The value bytes go nowhere; only the callback is stored.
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
     * Outer code selects status or data; inner arg1 picks the event, unknown codes are ignored.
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
                        // Both callbacks get a null GATT.
                        callback.onConnectSuccess(null, 2);
                        callback.onServicesDiscovered(null,3);

                        if (mMeasureHelper != null) {
                            mMeasureHelper.measure();
                        }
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
                switch (msg.arg1) {
                    case 5:
                        // arg1 5 messages are only logged, no JSON is sent.
                        BleLog.i(TAG, (CharSequence) msg.obj);
                        break;

                    case 2:
                        String pressure = (String) (msg.obj);
                        // arg2 0 marks a reading to parse; any other value returns without a
                        // callback.
                        String status = "" + msg.arg2;
                        if (!status.equals("" + 0)) {
                            return;
                        }
                        showData(pressure);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The pattern allows zero digits, so "" counts as numeric while "-5" or "7a" do not.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Null text or text without ";" sends nothing; otherwise JSON is always sent, with zeros for
     * values that failed to parse.
     */
    private void showData(String pressure) {
        if (pressure != null && pressure.contains(";")) {
            int gaoya = 0;
            int diya = 0;
            int xinlv = 0;
            try {
                // Example: "120;80;72" gives 120, 80 and 72. Trailing empty parts are removed by
                // split, so "120;80;" has two parts and returns early.
                String[] data = pressure.split(";");
                if (data.length < 3) {
                    return;
                }
                // When the third part is not all digits only the two pressures are read and the
                // pulse stays 0.
                if (isNumeric(data[2])) {
                    gaoya = Integer.parseInt(data[0]);
                    diya = Integer.parseInt(data[1]);
                    xinlv = Integer.parseInt(data[2]);
                    // Example: 65290 & 255 = 10, so values above 65280 keep only their low byte.
                    if (xinlv > 65280) {
                        xinlv = xinlv & 255;
                    }
                } else {
                    gaoya = Integer.parseInt(data[0]);
                    diya = Integer.parseInt(data[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // The three readings are sent as integers under these keys.
                jsonObject.put("deviceType", 3);
                jsonObject.put("gaoya", gaoya);
                jsonObject.put("diya", diya);
                jsonObject.put("xinlv", xinlv);
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0,
                            jsonObject.toString(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public String parse(int command, String result) {
        // Readings reach the app via onParseCallback, so this always returns null.
        return null;
    }

}
