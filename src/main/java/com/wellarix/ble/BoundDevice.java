/*
 * Contract for persisting which smart device is bound: read its state, fetch it, record it or mark
 * it cancelled.
 */
package com.wellarix.ble;

import android.content.Context;

import com.wellarix.entity.SmartDevice;

public interface BoundDevice {

    /**
     * 检测本地是否有绑定标识
     * @return int 1 没绑定，2已绑定，3绑定解除
     */
    public int checkBoundState(Context context);


    public SmartDevice getBoundedSmartDevice();

    public void cancelBoundSmartDevice();

    public void setBoundedSmartDevice(SmartDevice device);

}
