/*
 * Reading whose temperature and millisecond time are fixed at construction.
 */
package com.briririo.blesdk.business.bean;

/**
 * 一个体温读数
 */
public class TempBean {
    //温度 ℃
    private float temp;
    //测量时间（毫秒）
    private long time;

    public TempBean(float temp, long time) {
        this.temp = temp;
        this.time = time;
    }

    public float getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Prints the raw values, e.g. "TempBean{temp=36.5, time=0}".
        return "TempBean{temp=" + temp + ", time=" + time + '}';
    }
}
