package com.medica.xiangshui.jni;

import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

/**
 * Stand-in for the vendor's native sleep analysis library (com.medica.xiangshui.jni.AlgorithmUtils and its .so,
 * absent from the tree), in Java. It stages a night from the per-minute values the sleep monitors record:
 * a minute is restless when the body moved in it (or the sleeper was out of bed); falling asleep is the first
 * run of QUIET restless-free minutes, getting up the end of the last such run; inside that period a restless
 * minute is awake, a quiet minute with QUIET quiet minutes on both sides is deep, with REM_QUIET on both sides
 * REM, else light. The score starts at 100 and loses the points of each item outside its norm.
 * The raw-waveform filter is a moving average whose state filterInit resets and filterEnd drops.
 */
public class AlgorithmUtils {

    private static final String VERSION = "1.0";
    /** quiet minutes around a minute for deep sleep, and in a row for falling asleep / getting up */
    private static final int QUIET = 10;
    private static final int REM_QUIET = 5;
    /** motion intensity above which a minute counts as restless */
    private static final int MOVE_LEVEL = 20;
    private static final int WAKE = 0, LIGHT = 1, REM = 2, DEEP = 3;
    /** heart/breath monitor per-minute status: 1 body motion, 2 out of bed, 3 turning over, 4 breath pause, 5 heart pause */
    private static final short[] FLAGS = {0, 0x02, 0x04, 0x06, 0x08, 0x10};
    private static final int FILTER_WIDTH = 4;
    private static int[] filterWindow;
    private static int filterFill;

    /**
     * Sleep-dot night analysis.
     *
     * @param startTime      the record's start, UTC seconds
     * @param feature1       per minute: body-motion intensity
     * @param feature2       per minute: number of body motions
     * @param status         per minute: bit 0 set when out of bed
     * @param miniFresh      not used by this stand-in
     * @param timeZoneSecond the phone's offset from UTC, for the bedtime item
     */
    public static SleepDotAlgorithmOut sleepdot(int startTime, char[] feature1, char[] feature2, char[] status,
                                                int miniFresh, int timeZoneSecond) {
        SleepDotAlgorithmOut out = new SleepDotAlgorithmOut();
        out.analysVer = VERSION;
        int n = Math.min(feature1.length, Math.min(feature2.length, status.length));
        int first = 0;
        while (first < n && (status[first] & 1) != 0) {
            first++;
        }
        int last = n - 1;
        while (last >= first && (status[last] & 1) != 0) {
            last--;
        }
        if (first > last) {
            out.flaginvalid = 0x100;
            return out;
        }
        int mins = last - first + 1;
        boolean[] restless = new boolean[mins];
        out.offsetMS = first;
        out.monitormins = mins;
        out.motion_intensity = new int[mins];
        out.sleep_event = new short[mins];
        for (int i = 0; i < mins; i++) {
            boolean away = (status[first + i] & 1) != 0;
            restless[i] = away || feature2[first + i] > 0 || feature1[first + i] > MOVE_LEVEL;
            out.motion_intensity[i] = feature1[first + i];
            out.sleep_event[i] = (short) (away ? 4 : restless[i] ? 1 : 0);
            out.flaginvalid |= away ? 0x001 : 0;
        }
        int asleep = quietRunStart(restless);
        int getUp = quietRunEnd(restless);
        if (asleep < 0) {
            out.flaginvalid |= 0x200;
            asleep = mins;
            getUp = mins;
        }
        out.latencymins = asleep;
        out.getupwakemins = mins - getUp;
        out.sleep_stage = new int[mins];
        out.sleep_curve = new float[mins];
        boolean wasAwake = false;
        for (int i = asleep; i < getUp; i++) {
            int stage = restless[i] ? WAKE : quietAround(restless, i, QUIET) ? DEEP : quietAround(restless, i, REM_QUIET) ? REM : LIGHT;
            out.sleep_stage[i] = stage;
            out.sleep_curve[i] = stage;
            if (stage == WAKE) {
                out.wakemins++;
                out.waketimesdurs += wasAwake ? 0 : 1;
                out.motionfreq++;
            } else if (stage == DEEP) {
                out.deepmins++;
            } else if (stage == REM) {
                out.transmins++;
            } else {
                out.lightmins++;
            }
            wasAwake = stage == WAKE;
        }
        out.wakeminsdurs = out.wakemins;
        int period = getUp - asleep;
        if (period > 0) {
            out.deeppercent = Math.round(out.deepmins * 100f / period);
            out.lightpercent = Math.round(out.lightmins * 100f / period);
            out.transpercent = Math.round(out.transmins * 100f / period);
            out.wakepercent = 100 - out.deeppercent - out.lightpercent - out.transpercent;
        }
        out.sleepefficient = (period - out.wakemins) * 100 / mins;
        score(out, period - out.wakemins, startTime + (first + asleep) * 60 + timeZoneSecond);
        return out;
    }

    private static void score(SleepDotAlgorithmOut out, int sleepMins, int localAsleep) {
        if (sleepMins > 9 * 60) {
            out.markitem01 = (short) Math.min(20, (sleepMins - 9 * 60) / 15);
        } else if (sleepMins < 7 * 60) {
            out.markitem01 = (short) -Math.min(20, (7 * 60 - sleepMins) / 15);
        }
        out.markitem02 = (short) Math.min(15, Math.max(0, out.latencymins - 30) / 5);
        out.markitem03 = (short) Math.min(10, 2 * Math.max(0, out.waketimesdurs - 2));
        out.markitem04 = (short) Math.min(15, Math.max(0, 85 - out.sleepefficient) / 2);
        out.markitem05 = (short) Math.min(10, Math.max(0, 20 - out.deeppercent) / 2);
        out.markitem06 = (short) Math.min(10, Math.max(0, out.motionfreq - 20) / 5);
        int minuteOfDay = ((localAsleep / 60) % 1440 + 1440) % 1440;
        int late = minuteOfDay >= 23 * 60 ? minuteOfDay - 23 * 60 : minuteOfDay < 12 * 60 ? minuteOfDay + 60 : 0;
        out.markitem07 = (short) Math.min(10, late / 15);
        int lost = Math.abs(out.markitem01) + out.markitem02 + out.markitem03 + out.markitem04 + out.markitem05
                + out.markitem06 + out.markitem07;
        out.sleepscore = Math.max(0, 100 - lost);
    }

    /** The first minute of the first run of QUIET quiet minutes, or -1. */
    private static int quietRunStart(boolean[] restless) {
        for (int i = 0, run = 0; i < restless.length; i++) {
            run = restless[i] ? 0 : run + 1;
            if (run == QUIET) {
                return i - QUIET + 1;
            }
        }
        return -1;
    }

    /** The minute after the last run of QUIET quiet minutes. */
    private static int quietRunEnd(boolean[] restless) {
        for (int i = restless.length - 1, run = 0; i >= 0; i--) {
            run = restless[i] ? 0 : run + 1;
            if (run == QUIET) {
                return i + QUIET;
            }
        }
        return restless.length;
    }

    private static boolean quietAround(boolean[] restless, int index, int width) {
        for (int i = Math.max(0, index - width); i <= Math.min(restless.length - 1, index + width); i++) {
            if (restless[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Heart/breath monitor night analysis.
     *
     * @param startTime  the record's start, UTC seconds
     * @param timeZone   the phone's offset from UTC, for the bedtime item
     * @param userType   not used by this stand-in
     * @param step       seconds per record (60)
     * @param count      records
     * @param breath     per record: breath rate
     * @param heart      per record: heart rate
     * @param status     per record: 0 normal, 1 body motion, 2 out of bed, 3 turning over, 4 breath pause, 5 heart pause
     * @param statusValue per record: the status's length in seconds
     * @param deviceType not used by this stand-in
     */
    public static RestonAlgorithmOut reston(int startTime, int timeZone, int userType, int step, int count, byte[] breath,
                                            byte[] heart, byte[] status, byte[] statusValue, byte deviceType) {
        RestonAlgorithmOut out = new RestonAlgorithmOut();
        out.major = 1;
        int n = Math.min(count, Math.min(status.length, Math.min(heart.length, breath.length)));
        boolean[] restless = new boolean[n];
        out.SleepFlag_array = new short[n];
        out.SleepCycle_plot = new float[n];
        int heartSum = 0, breathSum = 0, measured = 0;
        out.MdHeartRateMin = out.MdBreathRateMin = n > 0 ? 255 : 0;
        for (int i = 0; i < n; i++) {
            int s = status[i] & 0xFF, h = heart[i] & 0xFF, b = breath[i] & 0xFF, v = statusValue[i] & 0xFF;
            out.SleepFlag_array[i] = s < FLAGS.length ? FLAGS[s] : 0;
            restless[i] = s == 1 || s == 2 || s == 3;
            out.MdBodyMoveCnt += s == 1 ? 1 : 0;
            out.MdTurnOverCnt += s == 3 ? 1 : 0;
            out.MdLeaveBedAllTime += s == 2 ? 1 : 0;
            out.MdLeaveBedCnt += s == 2 && (i == 0 || (status[i - 1] & 0xFF) != 2) ? 1 : 0;
            if (s == 4) {
                out.MdBreathStopCnt++;
                out.MdBreathStopAllTime += v;
            } else if (s == 5) {
                out.MdHeartStopCnt++;
                out.MdHeartStopAllTime += v;
            }
            if (s != 2 && h > 0 && b > 0) {
                measured++;
                heartSum += h;
                breathSum += b;
                out.MdHeartRateMax = Math.max(out.MdHeartRateMax, h);
                out.MdHeartRateMin = Math.min(out.MdHeartRateMin, h);
                out.MdBreathRateMax = Math.max(out.MdBreathRateMax, b);
                out.MdBreathRateMin = Math.min(out.MdBreathRateMin, b);
                out.MdHeartRateLowAllTime += h < 50 ? 1 : 0;
                out.MdHeartRateHigthAllTime += h > 100 ? 1 : 0;
                out.MdBreathRateLowAllTime += b < 10 ? 1 : 0;
                out.MdBreathRateHigthAllTime += b > 24 ? 1 : 0;
            }
        }
        if (measured > 0) {
            out.MdAverHeartRate = Math.round(heartSum / (float) measured);
            out.MdAverBreathRate = Math.round(breathSum / (float) measured);
        } else {
            out.MdHeartRateMin = out.MdBreathRateMin = 0;
        }
        int asleep = quietRunStart(restless);
        int getUp = quietRunEnd(restless);
        if (asleep < 0) {
            asleep = n;
            getUp = n;
        }
        out.MdFallasleepTime = asleep;
        out.MdWakeUpTime = n - getUp;
        boolean wasAwake = false;
        for (int i = asleep; i < getUp; i++) {
            int stage = restless[i] ? WAKE : quietAround(restless, i, QUIET) ? DEEP : quietAround(restless, i, REM_QUIET) ? REM : LIGHT;
            out.SleepCycle_plot[i] = stage;
            if (stage == WAKE) {
                out.MdWakeAllTime++;
                out.MdWakeAllTimes += wasAwake ? 0 : 1;
            } else if (stage == DEEP) {
                out.MdDeepAllTime++;
            } else if (stage == REM) {
                out.MdRemAllTime++;
            } else {
                out.MdLightAllTime++;
            }
            wasAwake = stage == WAKE;
        }
        int period = getUp - asleep;
        out.mdSleepAllTime = period - out.MdWakeAllTime;
        if (period > 0) {
            out.MdDeepSleepPerc = Math.round(out.MdDeepAllTime * 100f / period);
            out.MdLightSleepPerc = Math.round(out.MdLightAllTime * 100f / period);
            out.MdRemSleepPerc = Math.round(out.MdRemAllTime * 100f / period);
            out.MdWakeSleepPerc = 100 - out.MdDeepSleepPerc - out.MdLightSleepPerc - out.MdRemSleepPerc;
        }
        if (out.mdSleepAllTime > 9 * 60) {
            out.md_is_sleep_time_long = 1;
            out.md_sleep_time_decrease_scale = (short) Math.min(20, (out.mdSleepAllTime - 9 * 60) / 15);
        } else if (out.mdSleepAllTime < 7 * 60) {
            out.md_is_sleep_time_long = 0;
            out.md_sleep_time_decrease_scale = (short) Math.min(20, (7 * 60 - out.mdSleepAllTime) / 15);
        }
        out.md_fall_asleep_time_decrease_scale = (short) Math.min(15, Math.max(0, asleep - 30) / 5);
        int minuteOfDay = (((startTime + asleep * step + timeZone) / 60) % 1440 + 1440) % 1440;
        int late = minuteOfDay >= 23 * 60 ? minuteOfDay - 23 * 60 : minuteOfDay < 12 * 60 ? minuteOfDay + 60 : 0;
        out.md_start_time_decrease_scale = (short) Math.min(10, late / 15);
        out.md_wake_cnt_decrease_scale = (short) Math.min(10, 2 * Math.max(0, out.MdWakeAllTimes - 2));
        out.md_body_move_decrease_scale = (short) Math.min(10, Math.max(0, out.MdBodyMoveCnt + out.MdTurnOverCnt - 20) / 5);
        out.md_leave_bed_decrease_scale = (short) Math.min(10, 3 * Math.max(0, out.MdLeaveBedCnt - 1));
        out.md_perc_deep_decrease_scale = (short) Math.min(10, Math.max(0, 20 - out.MdDeepSleepPerc) / 2);
        out.md_perc_effective_sleep_decrease_scale = (short) Math.min(10, Math.max(0, 60 - out.MdDeepSleepPerc - out.MdRemSleepPerc) / 4);
        out.md_breath_stop_decrease_scale = (short) Math.min(15, out.MdBreathStopCnt);
        out.md_heart_stop_decrease_scale = (short) Math.min(15, out.MdHeartStopCnt);
        out.md_heart_high_decrease_scale = (short) Math.min(5, out.MdHeartRateHigthAllTime / 10);
        out.md_heart_low_decrease_scale = (short) Math.min(5, out.MdHeartRateLowAllTime / 10);
        out.md_breath_high_decrease_scale = (short) Math.min(5, out.MdBreathRateHigthAllTime / 10);
        out.md_breath_low_decrease_scale = (short) Math.min(5, out.MdBreathRateLowAllTime / 10);
        int lost = out.md_sleep_time_decrease_scale + out.md_fall_asleep_time_decrease_scale + out.md_start_time_decrease_scale
                + out.md_wake_cnt_decrease_scale + out.md_body_move_decrease_scale + out.md_leave_bed_decrease_scale
                + out.md_perc_deep_decrease_scale + out.md_perc_effective_sleep_decrease_scale + out.md_breath_stop_decrease_scale
                + out.md_heart_stop_decrease_scale + out.md_heart_high_decrease_scale + out.md_heart_low_decrease_scale
                + out.md_breath_high_decrease_scale + out.md_breath_low_decrease_scale;
        out.sleepScore = Math.max(0, 100 - lost);
        return out;
    }

    /** Starts the raw-waveform filter afresh. */
    public static synchronized void filterInit() {
        filterWindow = new int[FILTER_WIDTH];
        filterFill = 0;
    }

    /** Ends the raw-waveform filter. */
    public static synchronized void filterEnd() {
        filterWindow = null;
    }

    /** Moving average over the last samples (carried across calls); unfiltered when the filter is not started. */
    public static synchronized int[] filter(int[] samples) {
        if (filterWindow == null) {
            return samples;
        }
        int[] out = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            filterWindow[filterFill % FILTER_WIDTH] = samples[i];
            filterFill++;
            int m = Math.min(filterFill, FILTER_WIDTH), sum = 0;
            for (int k = 0; k < m; k++) {
                sum += filterWindow[k];
            }
            out[i] = sum / m;
        }
        return out;
    }
}
