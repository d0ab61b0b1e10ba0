/*
 * Returns peak indices found in a single pass over the samples.
 */
package com.brarivik.s_ecg_module.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * R 波检测：高于最大幅值 60% 的局部最大点，两个 R 波至少相隔 0.25 秒（256 点/秒）
 */
public class QrsDetect {

    private static final int REFRACTORY = 64;

    /**
     * @return R 波位置（下标，升序）
     */
    public static int[] qrs(List<Double> data) {
        double max = 0;
        for (double v : data) {
            max = Math.max(max, v);
        }
        List<Integer> peaks = new ArrayList<>();
        // If no sample is positive, max stays 0 and no peaks are reported.
        if (max > 0) {
            double threshold = max * 0.6;
            for (int i = 1; i < data.size() - 1; i++) {
                double v = data.get(i);
                // The test is v >= previous and v > next, which picks the last point of a flat
                // top.
                if (v >= threshold && v >= data.get(i - 1) && v > data.get(i + 1)) {
                    int last = peaks.isEmpty() ? -REFRACTORY : peaks.get(peaks.size() - 1);
                    // A taller peak within 64 samples replaces the stored one: a peak at 100 and a
                    // taller one at 130 leave 130, and the next peak must fall at 194 or later.
                    if (i - last >= REFRACTORY) {
                        peaks.add(i);
                    } else if (v > data.get(last)) {
                        peaks.set(peaks.size() - 1, i);
                    }
                }
            }
        }
        int[] result = new int[peaks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = peaks.get(i);
        }
        return result;
    }
}
