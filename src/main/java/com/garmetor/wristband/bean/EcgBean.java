/*
 * Holds one ECG measurement: its time, the average, high and low heart rate, and its list of
 * samples, all set through setters.
 */
package com.garmetor.wristband.bean;

import java.util.List;

/**
 * 一次心电测量：采样及心率统计
 */
public class EcgBean {

    private long date;
    private int averageHeartRate;
    private int highHeartRate;
    private int lowHeartRate;
    /**
     * The list is stored by reference, not copied, and stays null until setItems is called.
     */
    private List<EcgItemBean> items;

    public void setDate(long date) {
        this.date = date;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setHighHeartRate(int highHeartRate) {
        this.highHeartRate = highHeartRate;
    }

    public void setLowHeartRate(int lowHeartRate) {
        this.lowHeartRate = lowHeartRate;
    }

    public void setItems(List<EcgItemBean> items) {
        this.items = items;
    }
}
