package com.solmeza.multi.nativedatabase;

/**
 * 陀螺仪和心率实时数据开关
 */
public class RealTimeSensorDataStatus {
}
