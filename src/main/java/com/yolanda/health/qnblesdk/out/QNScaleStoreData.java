/*
 * Captures the weight, measurement time and scale MAC of one measurement stored on the scale.
 */
package com.yolanda.health.qnblesdk.out;

import com.dravanex.scale.model.BleScaleData;

import java.util.Date;

/**
 * 秤上存储的一次测量。
 */
public class QNScaleStoreData {

    private double weight;
    private Date measureTime;
    private String mac;

    /**
     * Overwrites this object's fields from the reading and the device, then returns this object.
     */
    public QNScaleStoreData getStoreData(BleScaleData data, QNBleDevice device) {
        weight = data.getWeight();
        measureTime = data.getMeasureTime();
        mac = device.getMac();
        return this;
    }
}
