/*
 * Public-field holder for in-progress values, including the current heart rate.
 */
package com.solmeza.multi.entity;

/**
 * 设备发起的运动进行中
 */
public class SwitchDataBleIng {
    public int duration;
    public int step;
    public int calories;
    public int distance;
    public int cur_hr_value;

    public SwitchDataBleIng() {
    }
}
