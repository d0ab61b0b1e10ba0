/*
 * Holds live totals for steps, calories, distance and active time, plus heart rate.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 实时数据
 */
public class GetLiveDataReply {
    public int totalStep;
    public int totalCalories;
    public int totalDistances;
    public int totalActiveTime;
    public int heartRate;

    public GetLiveDataReply() {
    }
}
