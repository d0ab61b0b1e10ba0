/*
 * Subtracts a running mean kept in static state, so each packet continues one window across calls.
 * synchronized serializes all callers that share this state.
 */
package com.brarivik.s_ecg_module.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基线漂移去除：减去最近 1 秒（256 点）的滑动均值
 */
public class ECGBaseLine {

    private static final int WINDOW = 256;
    private static final double[] window = new double[WINDOW];
    private static int count;
    private static int pos;
    private static double sum;

    /**
     * @param mvList 一包的 mV 值
     * @return 去基线后的值（个数不变）；为空时返回 null
     */
    public static synchronized List<Double> operatorNew(List<Double> mvList) {
        if (mvList == null || mvList.isEmpty()) {
            return null;
        }
        List<Double> result = new ArrayList<>(mvList.size());
        for (double value : mvList) {
            // Once the window is full, the value in the slot about to be overwritten leaves the
            // sum.
            if (count == WINDOW) {
                sum -= window[pos];
            } else {
                count++;
            }
            window[pos] = value;
            sum += value;
            pos = (pos + 1) % WINDOW;
            // Until 256 values have arrived, the mean covers only the values seen so far: inputs 2
            // then 4 give 0 then 1.
            result.add(value - sum / count);
        }
        return result;
    }
}
