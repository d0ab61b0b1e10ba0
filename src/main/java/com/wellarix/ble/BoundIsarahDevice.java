/*
 * Keeps the bound device's name and address in shared preferences and derives the binding state
 * from them. Unbinding overwrites both values with the text cancelBound, which checkBoundState
 * then reports as 3.
 */
package com.wellarix.ble;

import android.content.Context;

import com.wellarix.entity.SmartDevice;
import com.wellarix.utils.SharePreferencesUtils;

public class BoundIsarahDevice implements BoundDevice {

    private  static BoundIsarahDevice mBoundSmartPregnantDevice;
    private BoundIsarahDevice(Context mContext){
        this.mContext = mContext;
    }
    private Context mContext;

    /**
     * Lazily created singleton without synchronization; the context from the first call is kept
     * and later contexts are ignored.
     */
    public static BoundIsarahDevice getInstance(Context mContext){
        if(null == mBoundSmartPregnantDevice){
            mBoundSmartPregnantDevice = new BoundIsarahDevice(mContext);
        }
        return  mBoundSmartPregnantDevice;
    }

    @Override
    public int checkBoundState(Context context) {
        String deviceName = SharePreferencesUtils.getPreferenceString(context, "deviceName");
        String deviceAddress =SharePreferencesUtils.getPreferenceString(context, "deviceAddress");
        //未绑定过任何设备
        if (deviceName == "" && deviceAddress == "") {
            return 1;
        }
        //绑定后解绑
        if (deviceName.equals("cancelBound") && deviceName.equals("cancelBound")) {
            return 3;
        }
        return 2;
    }

    @Override
    public SmartDevice getBoundedSmartDevice() {
        // Builds a new object from the stored values on each call, so after unbinding both fields
        // read cancelBound.
        SmartDevice mSmartDevice = new SmartDevice();
        mSmartDevice.setDeviceName(SharePreferencesUtils.getPreferenceString(mContext, "deviceName"));
        mSmartDevice.setDeviceAddress(SharePreferencesUtils.getPreferenceString(mContext, "deviceAddress"));
        return mSmartDevice;
    }

    @Override
    public void cancelBoundSmartDevice() {
        SharePreferencesUtils.setPreference(mContext,"deviceAddress","cancelBound");
        SharePreferencesUtils.setPreference(mContext,"deviceName","cancelBound");
    }

    @Override
    public void setBoundedSmartDevice(SmartDevice smartDevice) {
        SharePreferencesUtils.setPreference(mContext,"deviceAddress",smartDevice.getDeviceAddress());
        SharePreferencesUtils.setPreference(mContext,"deviceName",smartDevice.getDeviceName());
    }


}
