/*
 * Static ECG routines of two kinds. fullanalyse and insparaHrvData work on a whole buffer:
 * detectRPeaks finds beats, rrIntervals turns their positions into milliseconds, and mean and sd
 * feed the rate, rhythm and HRV figures. processEcgData works live, keeping one Channel per
 * channel id in the static sChannels map, so consecutive chunks continue the same baseline,
 * envelope and beat timing; that map is the only shared state. dataModified is a separate pass
 * that repairs one-sample spikes in place.
 */
package com.torvolio.ecgcard.algorithm.utils;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.InsparaData;
import com.torvolio.ecgcard.algorithm.bean.RealECGData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心电卡的滤波与分析：去基线、R波检测、心率与节律判断、HRV
 */
public final class FilterAlgorithmHelper {

    /** R波的最小幅度，毫伏 */
    private static final double MIN_R_MV = 0.3;
    /** 实时处理的基线时间常数，毫秒 */
    private static final double BASELINE_MS = 750;
    /** 两次R波的最短间隔，毫秒 */
    private static final int REFRACTORY_MS = 250;

    /** 实时处理各通道的状态 */
    private static final Map<Integer, Channel> sChannels = new HashMap<>();

    private FilterAlgorithmHelper() {
    }

    /**
     * 修复蓝牙数据中的单点毛刺（与两侧相邻点的跳变都远大于信号的常见变化、且两侧平稳）：
     * 该点以两侧均值替换，isData_modified 中对应位置标记为 true
     *
     * @return 修复的点数
     */
    public static int dataModified(int[] blueToothData, boolean[] isData_modified) {
        int n = blueToothData.length;
        if (n < 5) {
            return 0;
        }
        int[] diffs = new int[n - 1];
        for (int i = 1; i < n; i++) {
            diffs[i - 1] = Math.abs(blueToothData[i] - blueToothData[i - 1]);
        }
        Arrays.sort(diffs);
        // The spike limit is eight times the median step between neighbouring samples, and at
        // least 1; a median step of 3 gives 24.
        int limit = Math.max(1, 8 * diffs[diffs.length / 2]);
        int count = 0;
        // The bounds keep i-2 and i+2 in range. Repairs are made in place, so the next index sees
        // the repaired value as its left neighbour.
        for (int i = 2; i < n - 2 && i < isData_modified.length; i++) {
            int before = blueToothData[i] - blueToothData[i - 1];
            int after = blueToothData[i] - blueToothData[i + 1];
            // Both jumps must exceed the limit in the same direction, and each outer step must be
            // under a quarter of its jump, so steady slopes are kept; e.g. 10, 11, 60, 12, 11 with
            // limit 24 turns 60 into 11.
            if (Math.abs(before) > limit && Math.abs(after) > limit && Integer.signum(before) == Integer.signum(after)
                    && 4 * Math.abs(blueToothData[i - 1] - blueToothData[i - 2]) < Math.abs(before)
                    && 4 * Math.abs(blueToothData[i + 2] - blueToothData[i + 1]) < Math.abs(after)) {
                blueToothData[i] = (blueToothData[i - 1] + blueToothData[i + 1]) / 2;
                isData_modified[i] = true;
                count++;
            }
        }
        return count;
    }

    /**
     * 完整分析：在前 collectionTime 秒的数据中检出R波，给出平均/最低/最高心率、RR间期与节律判断。
     * analyseMode、blockLen、decLen、lead、bodysize、paceResult、paceThreshold 不影响这一分析。
     *
     * @param gain 每毫伏的采样单位数
     */
    public static AlgorithmResult fullanalyse(double[] ecg, int analyseMode, int sampleRate, int gain, double blockLen,
                                              double decLen, int lead, double collectionTime, int bodysize,
                                              double paceResult, double paceThreshold) {
        // Seconds times rate, truncated and capped at the array length; 30 s at 250 Hz uses the
        // first 7500 samples.
        int n = (int) Math.min(ecg.length, collectionTime * sampleRate);
        int[] peaks = detectRPeaks(Arrays.copyOf(ecg, n), sampleRate, MIN_R_MV * gain);
        int[] rr = rrIntervals(peaks, sampleRate);
        if (rr.length < 2) {
            return new AlgorithmResult(0, 0, 0, peaks.length, rr, AlgorithmResult.DIAGNOSIS_UNANALYZABLE);
        }
        double mean = mean(rr);
        int minRR = Integer.MAX_VALUE;
        int maxRR = 0;
        for (int interval : rr) {
            minRR = Math.min(minRR, interval);
            maxRR = Math.max(maxRR, interval);
        }
        int heartRate = (int) Math.round(60000 / mean);
        int diagnosis;
        // Irregularity is tested first, so an irregular fast or slow rhythm is reported as
        // arrhythmia; e.g. a spread of 130 ms over a mean of 800 ms is 0.1625, above 0.15.
        if (sd(rr, mean) / mean > 0.15) {
            diagnosis = AlgorithmResult.DIAGNOSIS_ARRHYTHMIA;
        } else if (heartRate > 100) {
            diagnosis = AlgorithmResult.DIAGNOSIS_TACHYCARDIA;
        } else if (heartRate < 60) {
            diagnosis = AlgorithmResult.DIAGNOSIS_BRADYCARDIA;
        } else {
            diagnosis = AlgorithmResult.DIAGNOSIS_NORMAL;
        }
        // A longest interval of 1200 ms gives a lowest rate of 50, and a shortest interval of 500
        // ms gives a highest rate of 120.
        return new AlgorithmResult(heartRate, (int) Math.round(60000.0 / maxRR), (int) Math.round(60000.0 / minRR),
                peaks.length, rr, diagnosis);
    }

    /**
     * HRV时域指标。数据为 chNum 个通道交错存放时取第 chId 个通道（从0起）。
     *
     * @param gain 每毫伏的采样单位数
     */
    public static InsparaData insparaHrvData(double[] ecg, int gain, int lead, long fs, int chId, int chNum) {
        double[] channel = ecg;
        if (chNum > 1) {
            // The length is the ceiling of (length - chId) / chNum, so every index stays in range;
            // 10 samples, 3 channels and chId 1 take indices 1, 4 and 7.
            channel = new double[(ecg.length - chId + chNum - 1) / chNum];
            for (int i = 0; i < channel.length; i++) {
                channel[i] = ecg[i * chNum + chId];
            }
        }
        int[] rr = rrIntervals(detectRPeaks(channel, (int) fs, MIN_R_MV * gain), (int) fs);
        if (rr.length < 2) {
            return new InsparaData(0, 0, 0, 0, 0);
        }
        double mean = mean(rr);
        double squares = 0;
        int over50 = 0;
        // Intervals 800, 870 and 860 give differences 70 and -10, so RMSSD is sqrt((4900 + 100) /
        // 2) = 50 and pNN50 is 50.
        for (int i = 1; i < rr.length; i++) {
            int diff = rr[i] - rr[i - 1];
            squares += diff * diff;
            if (Math.abs(diff) > 50) {
                over50++;
            }
        }
        return new InsparaData((int) Math.round(60000 / mean), mean, sd(rr, mean),
                Math.sqrt(squares / (rr.length - 1)), 100.0 * over50 / (rr.length - 1));
    }

    /**
     * 实时处理一段数据：按通道连续去基线，并由R波给出当前心率（最近5个RR间期的中位数）
     *
     * @param d 每个采样点的时长，毫秒
     */
    public static RealECGData processEcgData(double[] ecg, long d, int chId) {
        // All callers share the map and the channel state, so lookup, creation and every sample
        // update run under one lock.
        synchronized (sChannels) {
            Channel channel = sChannels.get(chId);
            if (channel == null) {
                channel = new Channel();
                sChannels.put(chId, channel);
            }
            float[] filtered = new float[ecg.length];
            for (int i = 0; i < ecg.length; i++) {
                filtered[i] = (float) channel.next(ecg[i], d);
            }
            return new RealECGData(filtered, channel.heartRate());
        }
    }

    /**
     * R波位置：去掉0.6秒滑动均值后，超过阈值（最小幅度与98百分位一半中的大者）的局部最大值，不应期内取较大者
     */
    private static int[] detectRPeaks(double[] x, int fs, double minAmplitude) {
        int n = x.length;
        if (n < 3 || fs <= 0) {
            return new int[0];
        }
        double[] prefix = new double[n + 1];
        for (int i = 0; i < n; i++) {
            prefix[i + 1] = prefix[i] + x[i];
        }
        // At 250 Hz the half-window is 75 samples, giving a 151-sample mean that is shortened near
        // both ends.
        int w = Math.max(1, (int) (0.3 * fs));
        double[] hp = new double[n];
        for (int i = 0; i < n; i++) {
            int from = Math.max(0, i - w);
            int to = Math.min(n, i + w + 1);
            hp[i] = x[i] - (prefix[to] - prefix[from]) / (to - from);
        }
        double[] sorted = hp.clone();
        Arrays.sort(sorted);
        // With 1000 samples the 98th percentile is sorted[979]; half of it becomes the threshold
        // unless minAmplitude is larger.
        double threshold = Math.max(minAmplitude, 0.5 * sorted[(int) (0.98 * (n - 1))]);
        int refractory = REFRACTORY_MS * fs / 1000;
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < n - 1; i++) {
            if (hp[i] > threshold && hp[i] >= hp[i - 1] && hp[i] > hp[i + 1]) {
                int last = peaks.isEmpty() ? -1 : peaks.get(peaks.size() - 1);
                // A peak inside the refractory period (62 samples for 250 ms at 250 Hz) replaces
                // the last kept peak only if it is higher, and it then becomes the reference for
                // the next peak.
                if (last < 0 || i - last >= refractory) {
                    peaks.add(i);
                } else if (hp[i] > hp[last]) {
                    peaks.set(peaks.size() - 1, i);
                }
            }
        }
        int[] result = new int[peaks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = peaks.get(i);
        }
        return result;
    }

    private static int[] rrIntervals(int[] peaks, int fs) {
        int[] rr = new int[Math.max(0, peaks.length - 1)];
        for (int i = 0; i < rr.length; i++) {
            rr[i] = (int) Math.round((peaks[i + 1] - peaks[i]) * 1000.0 / fs);
        }
        return rr;
    }

    private static double mean(int[] values) {
        double sum = 0;
        for (int v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    private static double sd(int[] values, double mean) {
        double sum = 0;
        for (int v : values) {
            sum += (v - mean) * (v - mean);
        }
        return Math.sqrt(sum / values.length);
    }

    /** 一个通道的实时状态 */
    private static final class Channel {
        private boolean started;
        private double baseline;
        private double peakLevel;
        private double last;
        private long time;
        private long lastBeat = -1;
        private final List<Long> rr = new ArrayList<>();

        double next(double value, long d) {
            if (!started) {
                started = true;
                baseline = value;
            }
            // The baseline moves d/750 of the way toward each sample, capped at 1; with 4 ms
            // samples it moves about 0.53%.
            baseline += (value - baseline) * Math.min(1, d / BASELINE_MS);
            double y = value - baseline;
            // The envelope jumps to any higher output and otherwise shrinks by d/2000 per sample,
            // 0.2% at 4 ms.
            peakLevel = Math.max(y, peakLevel * (1 - d / 2000.0));
            double threshold = 0.5 * peakLevel;
            // A beat is an upward crossing of half of a positive envelope, at least 250 ms after
            // the previous beat.
            if (y > threshold && last <= threshold && threshold > 0 && (lastBeat < 0 || time - lastBeat >= REFRACTORY_MS)) {
                if (lastBeat >= 0) {
                    rr.add(time - lastBeat);
                    if (rr.size() > 5) {
                        rr.remove(0);
                    }
                }
                lastBeat = time;
            }
            last = y;
            time += d;
            return y;
        }

        /**
         * Returns the median of the stored intervals, taking the upper middle one for an even
         * count: 790, 800, 805, 810 and 820 ms give 805, which is 75 bpm. With no intervals it
         * returns 0.
         */
        int heartRate() {
            if (rr.isEmpty()) {
                return 0;
            }
            List<Long> sorted = new ArrayList<>(rr);
            Collections.sort(sorted);
            return (int) Math.round(60000.0 / sorted.get(sorted.size() / 2));
        }
    }
}
