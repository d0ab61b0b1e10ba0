package com.solmeza.multi.nativedatabase;

/**
 * 心率传感器参数
 */
public class HrSensorParam {
}
