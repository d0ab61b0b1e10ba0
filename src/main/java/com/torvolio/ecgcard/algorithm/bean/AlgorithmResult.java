/*
 * Outcome of FilterAlgorithmHelper.fullanalyse: average, lowest and highest rate in beats per
 * minute, the number of detected beats, the RR intervals in milliseconds and one DIAGNOSIS code.
 * The lowest rate comes from the longest interval and the highest rate from the shortest. With
 * fewer than three beats all rates are 0 and the code is DIAGNOSIS_UNANALYZABLE.
 */
package com.torvolio.ecgcard.algorithm.bean;

/**
 * 完整分析的结果
 */
public class AlgorithmResult {

    /** 未见异常 */
    public static final int DIAGNOSIS_NORMAL = 0;
    /** 心动过速（平均心率高于100次/分） */
    public static final int DIAGNOSIS_TACHYCARDIA = 1;
    /** 心动过缓（平均心率低于60次/分） */
    public static final int DIAGNOSIS_BRADYCARDIA = 2;
    /** 心律不齐（RR间期的变异系数高于15%） */
    public static final int DIAGNOSIS_ARRHYTHMIA = 3;
    /** 心搏太少，无法分析 */
    public static final int DIAGNOSIS_UNANALYZABLE = 4;

    private int heartRate;
    private int minHeartRate;
    private int maxHeartRate;
    private int beatCount;
    private int[] rrIntervals;
    private int diagnosis;

    public AlgorithmResult(int heartRate, int minHeartRate, int maxHeartRate, int beatCount, int[] rrIntervals, int diagnosis) {
        this.heartRate = heartRate;
        this.minHeartRate = minHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.beatCount = beatCount;
        this.rrIntervals = rrIntervals;
        this.diagnosis = diagnosis;
    }

    /** 平均心率，次/分 */
    public int getHeartRate() {
        return heartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    /** 检出的心搏数 */
    public int getBeatCount() {
        return beatCount;
    }

    public int getDiagnosis() {
        return diagnosis;
    }
}
