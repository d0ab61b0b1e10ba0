/*
 * Carries the device_bind_id returned by connectBtDevice, which defaults to 0 until set.
 */
package com.brarivik.s_ecg_module.bean;

public class SECGBTDeviceBindInfo {
    private int device_bind_id;

    public int getDevice_bind_id() {
        return device_bind_id;
    }

    public void setDevice_bind_id(int device_bind_id) {
        this.device_bind_id = device_bind_id;
    }
}
