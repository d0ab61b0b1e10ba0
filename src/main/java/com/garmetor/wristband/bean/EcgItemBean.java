/*
 * One ECG sample, holding a time and a value that are each stored as given.
 */
package com.garmetor.wristband.bean;

/**
 * 一个心电采样
 */
public class EcgItemBean {

    private long date;
    private int ecg;

    public void setDate(long date) {
        this.date = date;
    }

    public void setEcg(int ecg) {
        this.ecg = ecg;
    }
}
