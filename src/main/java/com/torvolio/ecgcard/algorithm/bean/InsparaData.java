/*
 * Time-domain HRV figures that insparaHrvData computes from one channel's RR intervals; all are 0
 * when fewer than two intervals exist. SDNN divides by the interval count, while RMSSD and pNN50
 * use the differences between consecutive intervals.
 */
package com.torvolio.ecgcard.algorithm.bean;

/**
 * 心率变异性（HRV）时域指标
 */
public class InsparaData {

    private int heartRate;
    private double meanRR;
    private double sdnn;
    private double rmssd;
    private double pnn50;

    public InsparaData(int heartRate, double meanRR, double sdnn, double rmssd, double pnn50) {
        this.heartRate = heartRate;
        this.meanRR = meanRR;
        this.sdnn = sdnn;
        this.rmssd = rmssd;
        this.pnn50 = pnn50;
    }

    /** 平均心率，次/分 */
    public int getHeartRate() {
        return heartRate;
    }

    /** 平均RR间期，毫秒 */
    public double getMeanRR() {
        return meanRR;
    }

    /** RR间期标准差，毫秒 */
    public double getSdnn() {
        return sdnn;
    }

    /** 相邻RR间期差的均方根，毫秒 */
    public double getRmssd() {
        return rmssd;
    }

    /** 相邻RR间期差大于50毫秒的比例，百分数 */
    public double getPnn50() {
        return pnn50;
    }
}
