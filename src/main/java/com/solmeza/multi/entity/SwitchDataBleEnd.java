/*
 * Public-field holder for a session summary: save flag, totals, heart rate values and zone
 * minutes.
 */
package com.solmeza.multi.entity;

/**
 * 设备发起的运动结束
 */
public class SwitchDataBleEnd {
    public int is_save;
    public int step;
    public int calories;
    public int distance;
    public int avg_hr_value;
    public int max_hr_value;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;

    public SwitchDataBleEnd() {
    }
}
