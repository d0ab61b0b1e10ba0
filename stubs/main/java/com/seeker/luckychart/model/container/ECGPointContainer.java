package com.seeker.luckychart.model.container;

import com.seeker.luckychart.model.ECGPointValue;

/**
 * Stand-in for LuckyChart's ECGPointContainer (not served by a registry): the samples of one trace
 * and whether R peaks and noise are marked.
 */
public class ECGPointContainer {

    private final ECGPointValue[] values;
    private boolean drawRpeak;
    private boolean drawNoise;

    private ECGPointContainer(ECGPointValue[] values) {
        this.values = values;
    }

    public static ECGPointContainer create(ECGPointValue[] values) {
        return new ECGPointContainer(values == null ? new ECGPointValue[0] : values);
    }

    public ECGPointValue[] getValues() {
        return values;
    }

    public void setDrawRpeak(boolean drawRpeak) {
        this.drawRpeak = drawRpeak;
    }

    public void setDrawNoise(boolean drawNoise) {
        this.drawNoise = drawNoise;
    }
}
