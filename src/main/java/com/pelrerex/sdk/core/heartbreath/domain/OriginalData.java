/*
 * Immutable holder of filtered heart and breathing waveform samples. Both arrays are kept as
 * passed in, without copying, and have no getters.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 原始波形（滤波后）：心跳与呼吸的采样
 */
public class OriginalData extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int[] heartRate;
    private int[] breathRate;

    public OriginalData(int[] heartRate, int[] breathRate) {
        this.heartRate = heartRate;
        this.breathRate = breathRate;
    }
}
