/*
 * Adapts list-based ECG sample input to FilterAlgorithmHelper by forwarding each operation to its
 * static methods, unboxing Float lists into double arrays where needed. Before delegating, the
 * full analysis replaces non-positive block length, decision length and collection time with
 * fallbacks. Its listener overload runs the blocking version on a new thread and reports the
 * result through the listener. The class has no fields, so no state carries over between calls.
 */
package com.torvolio.ecgcard.algorithm.interfaces;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.InsparaData;
import com.torvolio.ecgcard.algorithm.bean.RealECGData;
import com.torvolio.ecgcard.algorithm.callback.AlgorithmResultListener;
import com.torvolio.ecgcard.algorithm.utils.FilterAlgorithmHelper;

import java.util.ArrayList;
import java.util.List;

public final class FilterAlgorithmImpl implements IFilterAlgorithm {

    @Override
    public final int dataModified(int[] blueToothData, boolean[] isData_modified) {
        return FilterAlgorithmHelper.dataModified(blueToothData, isData_modified);
    }

    @Override
    public final AlgorithmResult fullanalyse(List<Float> ecgData,
                                             int analyseMode,
                                             int sampleRate,
                                             int gain,
                                             double blockLen,
                                             double decLen,
                                             int lead,
                                             double collectionTime,
                                             int bodysize,
                                             double paceResult,
                                             double paceThreshold) {
        // Working on a copy means the clear() below empties only this local list, so the caller's
        // list keeps its samples.
        List<Float> ecgDatas = new ArrayList<>(ecgData);
        // Each Float is widened to a double. Below, positive blockLen and decLen are multiplied by
        // 38.66976, so blockLen 2.0 gives 77.33952. A value of 0.0 or less yields 170.0 for
        // blockLen and 55.0 for decLen, and collectionTime is passed unscaled with 125.0 as its
        // fallback.
        double[] doubleecgValue = new double[ecgDatas.size()];
        for (int i = 0; i < doubleecgValue.length; i++) {
            // A null element in the list throws NullPointerException when it is unboxed here.
            doubleecgValue[i] = ecgDatas.get(i);
        }
        // 非正值时使用默认值，否则按系数换算
        AlgorithmResult algorithmResult = FilterAlgorithmHelper.fullanalyse(doubleecgValue, analyseMode, sampleRate,
                gain, blockLen <= 0.0 ? 170.0 : blockLen * 38.66976, decLen <= 0.0 ? 55.0 : decLen * 38.66976,
                lead, collectionTime <= 0.0 ? 125.0 : collectionTime, bodysize, paceResult, paceThreshold);
        // The helper was given the double array rather than this list, so clearing the copy cannot
        // change the returned result.
        ecgDatas.clear();
        return algorithmResult;
    }

    /**
     * 在新线程中执行完整分析，结果通过监听器异步返回
     */
    @Override
    public final void fullanalyse(final List<Float> ecgData,
                                  final int analyseMode,
                                  final int sampleRate,
                                  final int gain,
                                  final double blockLen,
                                  final double decLen,
                                  final int lead,
                                  final double collectionTime,
                                  final int bodysize,
                                  final double paceResult,
                                  final double paceThreshold,
                                  final AlgorithmResultListener listener) {
        final List<Float> ecgDataCopy = new ArrayList<>(ecgData);
        final Runnable runnable = new Runnable() {

            @Override
            public final void run() {
                AlgorithmResult algorithmResult = null;
                // This runs on the worker thread and reads a copy taken on the caller's thread,
                // so later changes to the caller's list do not affect it.
                algorithmResult = fullanalyse(ecgDataCopy, analyseMode, sampleRate, gain, blockLen, decLen, lead,
                        collectionTime, bodysize, paceResult, paceThreshold);
                // A null result or a missing listener ends the thread with no callback at all. The
                // listener is invoked on this worker thread, not on the caller's thread.
                if (algorithmResult != null && null != listener) {
                    listener.receiveAlgorithmResult(algorithmResult);
                }
            }
        };
        // Each call starts its own unpooled thread, so overlapping calls analyse concurrently and
        // their results may arrive in any order.
        new Thread(runnable).start();
    }

    @Override
    public final InsparaData insparaHrvData(List<Float> ecgList, int gain, int lead, long fs, int chId, int chNum) {
        // Same unboxing as in fullanalyse, so a null element throws NullPointerException; gain,
        // lead, fs, chId and chNum are forwarded unchanged.
        double[] doubleecgValue = new double[ecgList.size()];
        for (int i = 0; i < ecgList.size(); i++) {
            doubleecgValue[i] = ecgList.get(i);
        }
       return FilterAlgorithmHelper.insparaHrvData(doubleecgValue, gain, lead, fs, chId, chNum);
    }

    /**
     * @param ecgValue 心电数据
     * @param d        ecgValue每一个值的时间
     * @param chId     数据通道
     * @return 处理结果
     */
    @Override
    public final RealECGData processEcgData(List<Float> ecgValue, long d, int chId) {
        // Each sample is unboxed into a double, and d and chId are passed to the helper exactly as
        // given.
        double[] doubleecgValue = new double[ecgValue.size()];
        for (int i = 0; i < ecgValue.size(); i++) {
            doubleecgValue[i] = ecgValue.get(i);
        }
        return FilterAlgorithmHelper.processEcgData(doubleecgValue, d, chId);
    }
}
