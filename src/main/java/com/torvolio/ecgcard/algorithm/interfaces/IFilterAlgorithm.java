/*
 * Declares the ECG algorithm operations that callers use. These are a check on raw integer data
 * paired with a boolean array, a full analysis, HRV data extraction and per-batch sample
 * processing. The full analysis comes as a blocking call that returns its result and as a listener
 * overload that returns nothing. Samples are passed as List<Float>, and results come back as
 * AlgorithmResult, InsparaData or RealECGData beans.
 */
package com.torvolio.ecgcard.algorithm.interfaces;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.InsparaData;
import com.torvolio.ecgcard.algorithm.bean.RealECGData;
import com.torvolio.ecgcard.algorithm.callback.AlgorithmResultListener;

import java.util.List;

/**
 * FilterAlgorithmImpl is an implementation that forwards each call to FilterAlgorithmHelper.
 */
public interface IFilterAlgorithm {
    int dataModified(int[] blueToothData, boolean[] isData_modified);

    /**
     * 对心电数据进行完整分析
     */
    AlgorithmResult fullanalyse(List<Float> ecgData,
                                int analyseMode,
                                int sampleRate,
                                int gain,
                                double blockLen,
                                double decLen,
                                int lead,
                                double collectionTime,
                                int bodysize,
                                double paceResult,
                                double paceThreshold);

    /**
     * 对心电数据进行完整分析，结果通过监听器异步返回
     */
    void fullanalyse(List<Float> ecgData,
                     int analyseMode,
                     int sampleRate,
                     int gain,
                     double blockLen,
                     double decLen,
                     int lead,
                     double collectionTime,
                     int bodysize,
                     double paceResult,
                     double paceThreshold,
                     final AlgorithmResultListener listener);

    /**
     * Implementations receive the samples as a list, so any conversion to the helper's array form
     * happens on their side.
     */
    InsparaData insparaHrvData(List<Float> ecgList, int gain, int lead, long fs, int chId, int chNum);

    /**
     * @param ecgValue 心电数据
     * @param d        ecgValue每一个值的时间
     * @param chId     数据通道
     * @return 处理结果
     */
    RealECGData processEcgData(List<Float> ecgValue, long d, int chId);
}
