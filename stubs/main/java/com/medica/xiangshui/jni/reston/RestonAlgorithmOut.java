package com.medica.xiangshui.jni.reston;

/**
 * Stand-in for the result object of the vendor's native heart/breath (RestOn) analysis (com.medica.xiangshui.jni,
 * absent from the tree); filled by the stand-in AlgorithmUtils.reston. Times in minutes (pauses in seconds),
 * arrays one value per minute, percentages of the sleep period, md_* the score's deductions.
 */
public class RestonAlgorithmOut {
    public int major, minor, minor_2;
    public int MdFallasleepTime, mdSleepAllTime, MdWakeUpTime;
    public int MdDeepAllTime, MdLightAllTime, MdRemAllTime, MdWakeAllTime, MdWakeAllTimes;
    public int MdDeepSleepPerc, MdLightSleepPerc, MdRemSleepPerc, MdWakeSleepPerc;
    public int MdAverHeartRate, MdHeartRateMax, MdHeartRateMin, MdAverBreathRate, MdBreathRateMax, MdBreathRateMin;
    public int MdHeartRateLowAllTime, MdHeartRateHigthAllTime, MdBreathRateLowAllTime, MdBreathRateHigthAllTime;
    public int MdHeartStopCnt, MdHeartStopAllTime, MdBreathStopCnt, MdBreathStopAllTime;
    public int MdBodyMoveCnt, MdTurnOverCnt, MdLeaveBedCnt, MdLeaveBedAllTime;
    public int sleepScore;
    /** 1 when the sleep was too long, 0 when too short (md_sleep_time_decrease_scale holds the points) */
    public int md_is_sleep_time_long = -1;
    public short md_sleep_time_decrease_scale, md_fall_asleep_time_decrease_scale, md_start_time_decrease_scale,
            md_wake_cnt_decrease_scale, md_body_move_decrease_scale, md_leave_bed_decrease_scale,
            md_perc_deep_decrease_scale, md_perc_effective_sleep_decrease_scale, md_breath_stop_decrease_scale,
            md_heart_stop_decrease_scale, md_heart_high_decrease_scale, md_heart_low_decrease_scale,
            md_breath_high_decrease_scale, md_breath_low_decrease_scale;
    /** per minute: 0 awake, 1 light, 2 REM, 3 deep */
    public float[] SleepCycle_plot = new float[0];
    /** per minute: 0x02 body motion, 0x04 out of bed, 0x06 turning over, 0x08 breath pause, 0x10 heart pause */
    public short[] SleepFlag_array = new short[0];
}
