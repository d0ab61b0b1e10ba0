package com.garmetor.wristband.bean;

/**
 * 每日睡眠统计（PerformerListener#onSyncDataSleepTotalData）
 */
public class SleepTotalData {
}
