/*
 * Connects a scale through the galvilio ICDeviceManager SDK and forwards its settled weight and
 * body-composition readings as JSON to the stored IDeviceCallback. connectDevice keeps the
 * MMBleGattCallback, pushes the profile from personBean, then removes and re-adds an ICDevice
 * built from deviceMac. When the SDK reports the device connected, onDeviceConnectionChanged
 * replays connect and service-discovery events on that MMBleGattCallback. onServicesDiscovered
 * keeps the IDeviceCallback that onReceiveWeightData later uses, and closeBluetoothGatt
 * unregisters the device from the SDK.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICPeopleType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSexType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

/**
 * Adapter that drives the galvilio SDK instead of raw GATT calls, so the GATT read, write and notify
 * overrides here do nothing and results arrive through the SDK delegate callbacks.
 */
public class WoLaiInfo extends DeviceInfo implements ICDeviceManagerDelegate, ICAddDeviceCallBack, ICRemoveDeviceCallBack {

    /**
     * Created on the first connectDevice and reused afterwards, with its MAC overwritten from
     * deviceMac on every call.
     */
    private ICDevice icDevice;

    /**
     * Set by connectDevice and read by onDeviceConnectionChanged; while it is still null,
     * connection events are only logged.
     */
    private MMBleGattCallback mmBleGattCallback;

    public WoLaiInfo(Context context) {
        this(context, null);
    }

    public WoLaiInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        // Field initialisers run after super() returns, so deviceName and deviceName1 already hold
        // their declared values here even though they are declared below the constructor.
        setDeviceName(deviceName);
        setDeviceName(deviceName1);
        ICDeviceManager.shared().setDelegate(this);
        initSDK();
    }

    private String deviceName = "galvilio";
    private String deviceName1 = "SWAN";

    private void initSDK() {
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = mContext;
        // Registering the delegate before initMgrWithConfig means delegate callbacks such as
        // onInitFinish have this object as their receiver.
        ICDeviceManager.shared().setDelegate(this);
        ICDeviceManager.shared().initMgrWithConfig(config);
    }

    private void updateUserInfo() {
        // 更新用户的个人信息
        ICUserInfo info = new ICUserInfo();
        info.kitchenUnit = ICKitchenScaleUnit.ICKitchenScaleUnitG; // 厨房秤的单位

        info.rulerUnit = ICRulerUnit.ICRulerUnitInch; // 卷尺的单位

        // personBean is dereferenced without a null check, so it must be set before connectDevice
        // calls this method.
        info.age = personBean.getAge(); // 用户的年龄

        info.weight = personBean.getWeight(); // 用户的体重, kg.

        info.height = personBean.getHeight(); // 用户的身高, cm.

        // Only 1 maps to male; 0, 2 or any other value takes the female branch.
        if (personBean.getSex() == 1) {
            info.sex = ICSexType.ICSexTypeMale; // 性别, 1是男.
        } else {
            info.sex = ICSexType.ICSexTypeFemal; // 性别, 其余是女.
        }

        // The user slot is fixed at 1 for every connection.
        info.userIndex = 1;// 用户编号

        info.bfaType = ICBFAType.ICBFATypeNoContainWater; // 体脂模式, 不含水.

        info.peopleType = ICPeopleType.ICPeopleTypeNormal; // 用户类型, 普通用户.

        ICDeviceManager.shared().updateUserInfo(info);

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        Log.e(TAG, "onServicesDiscovered =====");

        // A null argument leaves the earlier mIDeviceCallback in place; onReceiveWeightData reads
        // this field to deliver results.
        if (callback != null) {
            mIDeviceCallback = callback;
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback scanCallback, Activity activity, View view) {
        Log.e(TAG, "connectDevice ===== mac : " + deviceMac);
        mmBleGattCallback =   callback;

        // The same ICDevice object is reused across calls, so only its MAC changes between
        // connections.
        if(icDevice == null){
            icDevice  = new ICDevice();
        }
        icDevice.setMacAddr(deviceMac);

        // The profile is pushed before the device is added, so the SDK holds the current
        // personBean values when registration starts.
        updateUserInfo();
        // The device is removed and then added again, so each connectDevice call re-registers it.
        // The outcome codes of both steps come back through the two onCallBack overloads, because
        // this is passed as the callback, and those overloads only log them.
        ICDeviceManager.shared().removeDevice(icDevice, this);
        ICDeviceManager.shared().addDevice(icDevice, this);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // TextUtils.isEmpty treats null and "" alike, so the SDK removal is skipped when
        // connectDevice never ran or deviceMac was empty.
        if(icDevice != null && !TextUtils.isEmpty(icDevice.getMacAddr())){
            ICDeviceManager.shared().removeDevice(icDevice, this);
        }
    }

    @Override
    public void onInitFinish(boolean bSuccess) {
        Log.e(TAG, "onInitFinish ===== " + bSuccess);
    }

    @Override
    public void onBleState(ICBleState state) {
        Log.e(TAG, "onBleState ===== ");
    }

    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData data) {
        Log.e(TAG, "onReceiveWeightData ===== ");

        // Fields are copied out first. imp is only logged and is not forwarded.
        if (data != null) {
            boolean isStabilized = data.isStabilized;
            double weight = data.weight_kg;
            double bmi = data.bmi;
            double bodyFatPercent = data.bodyFatPercent;
            double musclePercent = data.musclePercent;
            double boneMass = data.boneMass;
            double moisturePercent = data.moisturePercent;
            double imp = data.imp;
            int bmr = data.bmr;
            // Unstable readings produce no output, so the callback fires only with settled values.
            if (isStabilized) {

                JSONObject jsonObject = new JSONObject();
                try {
                    // deviceType, bodyFat and operationType are fixed constants for this scale.
                    jsonObject.put("deviceType", 7);
                    jsonObject.put("bodyFat", 1);
                    jsonObject.put("operationType", 1);
                    // weight, inFat and water are passed unrounded, while muscle, bone and bmi go
                    // through formatDouble.
                    jsonObject.put("weight", weight);
                    jsonObject.put("inFat", bodyFatPercent);
                    // musclePercent becomes a mass: 35.5 % of 72.3 kg is about 25.6665, which
                    // rounds to 25.67.
                    jsonObject.put("muscle", formatDouble(musclePercent / 100 * weight));
                    jsonObject.put("bone", formatDouble(boneMass));
                    jsonObject.put("water", moisturePercent);
                    jsonObject.put("bmr", bmr);
                    jsonObject.put("bmi", formatDouble(bmi));
                    if (mIDeviceCallback != null) {
                        // Results are delivered with type 0 directly from here; parse takes no
                        // part for this device.
                        mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                    }
                } catch (Exception e) {
                    // Catching Exception also stops a failure inside onParseCallback from
                    // propagating back into the SDK delegate call.
                    e.printStackTrace();
                }
                Log.e(TAG, "isStabilized ===== " + isStabilized);
                Log.e(TAG, "weight ===== " + weight);
                Log.e(TAG, "bmi ===== " + bmi);
                Log.e(TAG, "bodyFatPercent ===== " + bodyFatPercent);
                Log.e(TAG, "musclePercent ===== " + musclePercent);
                Log.e(TAG, "boneMass ===== " + boneMass);
                Log.e(TAG, "moisturePercent ===== " + moisturePercent);
                Log.e(TAG, "imp ===== " + imp);
            }
        }
    }
    /**
     * RoundingMode.HALF_UP rounds to the nearest value at two decimals, so 28.001 becomes 28.00
     * and not 28.01.
     */
    private double formatDouble(double d){
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data) {
        Log.e(TAG, "onReceiveKitchenScaleData ===== ");
    }
    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICDeviceConnectState connectState) {
        Log.e(TAG, "onDeviceConnectionChanged ===== ");
        // Only the connected state is forwarded; disconnection and other states are just logged.
        // Both calls pass null where a BluetoothGatt would go, so their handlers receive null.
        if(mmBleGattCallback != null && connectState == ICDeviceConnectState.ICDeviceConnectStateConnected){
            mmBleGattCallback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
            // Service discovery is reported right after the connect event, with no separate GATT
            // discovery step in this class.
            mmBleGattCallback.onServicesDiscovered(null, 3);
        }
    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICKitchenScaleUnit unit) {
        Log.e(TAG, "onReceiveKitchenScaleUnitChanged ===== ");
    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData data) {
        Log.e(TAG, "onReceiveCoordData ===== ");
    }

    @Override
    public void onReceiveRulerData(ICDevice device, ICRulerData data) {
        Log.e(TAG, "onReceiveRulerData ===== ");
    }

    @Override
    public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data) {
        Log.e(TAG, "onReceiveWeightCenterData ===== ");
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICWeightUnit unit) {
        Log.e(TAG, "onReceiveWeightUnitChanged ===== ");
    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICRulerUnit unit) {
        Log.e(TAG, "onReceiveRulerUnitChanged ===== ");
    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICRulerMeasureMode mode) {
        Log.e(TAG, "onReceiveRulerMeasureModeChanged ===== ");
    }

    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICMeasureStep step, Object object) {
        Log.e(TAG, "onReceiveMeasureStepData ===== ");
    }

    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data) {
        Log.e(TAG, "onReceiveWeightHistoryData ===== ");
    }

    @Override
    public void onCallBack(ICDevice device, ICAddDeviceCallBackCode code) {
        Log.e(TAG, "ICAddDeviceCallBack ===== ");
    }

    @Override
    public void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code) {
        Log.e(TAG, "ICRemoveDeviceCallBack ===== ");
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
    }


    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {

    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {

    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] bytes) {

    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] bytes) {

    }

    @Override
    public String parse(int type, String jsonString) {
        // Always returns null; readings leave through onParseCallback in onReceiveWeightData
        // instead.
        return null;
    }


}
