/*
 * Holds shared constants for sleep-dot work: stage and point codes, fall-asleep, wake-count and
 * sleep-difference thresholds, temperature and humidity ranges with their invalid markers,
 * low-power minutes, and the minimum and maximum monitoring lengths.
 */
package com.pelrerex.sdk.core.sleepdot.util;

/**
 * 该类中存放的参数用以控制一些外部的设置
 * 包括 的睡眠检测情况，以及门限设定
 */
public class SleepConfig {
    public static final int SLEEP_POINT = 1;
    public static final int AWAKE_POINT = 2;
    public static final int LIGHTSleep = 1;
    public static final int DeepSleep = 3;

    public static final int WAKE = 0;         //清醒
    public static final int REMSleep = 2;

    public static final short NewSleepInPoint = 1;
    public static final short NewWakeUpPoint = 2;

    public static final byte FallASleepTimeHigh = 30;
    public static final byte WakeUpTimesHigh = 2;
    public static final byte SleepDiff = 6;

    public static final byte ETempLowValue = 16;
    public static final byte ETempHighValue = 26;
    public static final int ETempInvoid = 32700;

    public static final byte EWetHighValue = 70;
    public static final byte EWetLowValue = 35;
    public static final short EWetInvoid = 255;

    public static final int SLEEPDOT_LOW_POWER_MIN = 10;
    public static final int MILKY_LOW_POWER_MIN = 10;
    /**
     * AnalysisUtil rejects histories below this count before calling the algorithm and uses it
     * again to pick report flag 1 or 2.
     */
    public static final int LESS_REPORT_MIN = 180; //生成睡眠报告所需的最少记录点数（180点，即3小时）

    /**
     * 最大监测时间(分钟)
     */
    public static final int MAX_MONITOR_TIME = 960;
}
