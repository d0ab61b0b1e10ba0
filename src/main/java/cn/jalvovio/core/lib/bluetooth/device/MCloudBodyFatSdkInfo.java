/*
 * Drives a body-fat scale through the shared MeasureHelper and turns its colon-separated text
 * results into a JSON string for the app. The constructor initialises MeasureHelper with the
 * context. connectDevice stores the GATT callback, registers this object as a helper listener and
 * opens the helper. Status and data then arrive as Messages in handleMessage. On the connected
 * status it reports success, loads the user profile into BFData and asks for data; on a data
 * message showData parses the text and hands JSON to the IDeviceCallback stored most recently by
 * any of the read, write, notify or services methods.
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

import com.sellarel.mcloud.background.bodyfat.BFData;

import org.json.JSONObject;

/**
 * 信云体脂秤
 *
 */
public class MCloudBodyFatSdkInfo extends DeviceInfo implements
        MeasureHelper.ICommandCallback {
    /**
     * Fetched only in connect, so it stays null until connectDevice runs; every use below checks
     * for null first.
     */
    private MeasureHelper mMeasureHelper = null;

    /**
     * Set only by connectDevice, and handleMessage's status branch calls it without a null check,
     * so connectDevice must run before any status message is handled.
     */
    private MMBleGattCallback callback;

    /**
     * Field initialisers run after super() and before the constructor body, so the constructor
     * passes "mCloud" as the name and null as the MAC.
     */
    private String deviceName = "mCloud";
    private String deviceMac;
    private Context mContext;
    /**
     * Receives the parsed JSON; each override that takes an IDeviceCallback replaces it, so only
     * the latest one gets results.
     */
    protected IDeviceCallback mIDeviceCallback;

    public MCloudBodyFatSdkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);

        this.mContext = context;
        // 绑定信云测量服务 (MMeasureService)
        MeasureHelper.init(context);

        // These calls go through the overrides below, so the base class and the local fields hold
        // the same values.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    public MCloudBodyFatSdkInfo(Context context) {
        this(context, null);
    }

    @Override
    public void setDeviceName(String deviceName) {
        // Keeps the base-class copy and the local field in step, so both must be updated together.
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    /**
     * Any existing helper listener registration is kept; calling connect twice adds this object
     * again.
     */
    private void connect() {
        mMeasureHelper = MeasureHelper.getInstance();

        if (mMeasureHelper != null) {
            mMeasureHelper.addListener(this);
            mMeasureHelper.open(9);
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback iScanCallback,
                              Activity activity, View view) {
        this.callback = callback;
        connect();
    }

    /**
     * The helper is closed before the base class closes its GATT state; if connect never ran there
     * is nothing to close here.
     */
    @Override
    public void closeBluetoothGatt() {
        if (mMeasureHelper != null) {
            mMeasureHelper.close();
        }
        super.closeBluetoothGatt();
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mDeviceCallback) {
        this.mIDeviceCallback = mDeviceCallback;
    }

    /**
     * The bytes in value are not sent anywhere; only the callback is kept for later results.
     */
    @Override
    public void writeDataToCharacteristic(IDeviceCallback mDeviceCallback,
                                          byte[] value) {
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
     * Outer code picks the message kind (status or data); inner arg1 picks the event. Unlisted
     * codes are ignored.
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

                    /** 发送初始化的性别，身高等参数 */
                    case 1012:
                        // Success and service discovery are reported together with a null GATT, so
                        // callers must not rely on a real GATT object here.
                        callback.onConnectSuccess(null, 2);
                        callback.onServicesDiscovered(null,3);

                        // The profile sent to the scale is the user's sex (1 male, 0 female), age
                        // and height as the caller gave them, with group 2; the scale derives the
                        // composition values from these.
                        BFData.getInstance().setPhysicalQuality(0);
                        BFData.getInstance().setSex(personBean.getSex());
                        BFData.getInstance().setGroup(2);
                        BFData.getInstance().setAge(personBean.getAge());
                        BFData.getInstance().setHeight(personBean.getHeight());


                        // The profile is written to BFData before the query so the scale's answer
                        // is based on it.
                        if (mMeasureHelper != null){
                            mMeasureHelper.queryData();
                        }

                        break;

                    case 1013:
                        BleLog.i(TAG, "connect failed");
                        // Connect failure and the disconnect codes below all report the same
                        // onConnectFailure with no GATT.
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
                    case 2:
                        // arg1 2 carries a full body-composition reading (flag 0); arg1 3 carries
                        // a weight list (flag 1).
                        showData((String) (msg.obj), 0);
                        break;

                    case 3:
                        showData((String) (msg.obj), 1);
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Parses one result string and always ends by sending JSON if a callback is set, except for
     * the empty and timeout cases.
     */
    private void showData(String data, int bNormalData) {
        String weight = "";
        float bone = 0.0F;
        double inFat = 0.0;
        double water;
        double bmi;
        int bmr;
        float muscle;
        // Empty text and the timeout text return early, so no JSON is sent and the device stays
        // open.
        if (data.length() == 0) {
            return;
        }
        if (data.equals("err time out")) {
            BleLog.i(TAG, "err time out");
            return;
        }
        // With flag 0 the text needs at least eight numeric fields; fewer fields or non-numeric
        // ones throw out of this method.
        String[] split = data.split(":");
        StringBuilder sb = new StringBuilder();
        if (bNormalData == 0) {
            weight = split[0];
            bmr = Integer.parseInt(split[5]);
            inFat = Double.parseDouble(split[1]);
            water = Double.parseDouble(split[3]);
            bmi = Double.parseDouble(split[4]);
            // muscle and bone mass are reported as a percentage of the weight
            muscle = (float) (Float.parseFloat(split[2]) * Double.parseDouble(weight) / 100.0);
            // Example: weight "60.0", muscle "40" and bone "5" give 60.0*40/100 = 24.0 kg muscle
            // and 60.0*5/100 = 3.0 kg bone.
            bone = (float) (Float.parseFloat(split[6]) * Double.parseDouble(weight) / 100.0);
            sb.append("weight:").append(split[0]).append("kg\r\n");
            sb.append("Body fat ratio:").append(split[1]).append("%\r\n");
            sb.append("Muscle mass:").append(split[2])
                    .append("%\r\n");
            sb.append("Body moisture:").append(split[3]).append("%\r\n");
            sb.append("BMI:").append(split[4]).append("\r\n");
            sb.append("BMR:").append(split[5]).append("\r\n");
            sb.append("Bone mass:").append(split[6])
                    .append("\r\n");
            sb.append("Visceral fat:").append(split[7]).append("\r\n");

            // The device is closed once a full reading is parsed.
            if (mMeasureHelper != null) {
                mMeasureHelper.closeDevice();
            }
        } else {
            // Index 0 is the total weight and each later field is a baby weight; closeDevice is
            // called for each later field, so a single-field reply leaves the device open.
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    sb.append("total weight:").append(split[i])
                            .append("kg\r\n");
                } else {
                    sb.append("baby weight:").append(split[i])
                            .append("kg\r\n");

                    if (mMeasureHelper != null) {
                        mMeasureHelper.closeDevice();
                    }
                }
            }
            // In this branch weight stays "" and bone and inFat stay 0, so only the text log shows
            // the weights.
            bmi = 0.0;
            water = 0.0;
            muscle = 0.0F;
            bmr = 0;
        }
        BleLog.i(TAG, sb.toString());

        // Weight is put as the original string, the other values as numbers; bodyFat is always 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", 7);
            jsonObject.put("operationType",1);
            jsonObject.put("weight", weight);
            jsonObject.put("unit", "kg");
            jsonObject.put("bodyFat", 1);
            jsonObject.put("bone", (double) bone);
            jsonObject.put("inFat", inFat);
            jsonObject.put("water", water);
            jsonObject.put("muscle", (double) muscle);
            jsonObject.put("bmr", bmr);
            jsonObject.put("bmi", bmi);
        } catch (Exception e) {
        }
        // With no callback the reading is only written to the log.
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    /**
     * Results are delivered through onParseCallback, so this always returns null.
     */
    @Override
    public String parse(int command, String result) {
        return null;
    }

}
