/*
 * Holds two record counts reported by the device, with getters and a toString that prints both for
 * logging.
 */
package com.solmeza.multi.entity;

/**
 * 设备上活动记录与 GPS 记录的条数
 */
public class GetActivityCount {
    public int count;
    public int gps_count;

    public GetActivityCount() {
    }

    public int getCount() {
        return count;
    }

    public int getGps_count() {
        return gps_count;
    }

    @Override
    public String toString() {
        return "GetActivityCount{count=" + count + ", gps_count=" + gps_count + "}";
    }
}
