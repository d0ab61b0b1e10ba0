/*
 * Holds a heart rate interval setting keyed by a long dId, with an int maxValue and three int
 * thresholds named limint, aerobic and burn fat. Besides the no-argument constructor, one form
 * sets only dId and another sets all five fields. No ordering between maxValue and the thresholds
 * is enforced.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 心率区间
 */
public class HeartRateInterval {
    public long dId;
    public int maxValue;
    public int limintThreshold;
    public int aerobicThreshold;
    public int burnFatThreshold;

    public HeartRateInterval() {
    }

    /**
     * Sets only dId; maxValue and the three thresholds stay at zero until their setters are
     * called.
     */
    public HeartRateInterval(long dId) {
        this.dId = dId;
    }

    /**
     * Takes the thresholds in the order limint, aerobic, burn fat, the reverse of the burn_fat,
     * aerobic, limit order of HealthHeartRate's threshold fields. All are ints, so a mixed-up call
     * still compiles.
     */
    public HeartRateInterval(long dId, int maxValue, int limintThreshold, int aerobicThreshold, int burnFatThreshold) {
        this.dId = dId;
        this.maxValue = maxValue;
        this.limintThreshold = limintThreshold;
        this.aerobicThreshold = aerobicThreshold;
        this.burnFatThreshold = burnFatThreshold;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getLimintThreshold() {
        return limintThreshold;
    }

    public void setLimintThreshold(int limintThreshold) {
        this.limintThreshold = limintThreshold;
    }

    public int getAerobicThreshold() {
        return aerobicThreshold;
    }

    public void setAerobicThreshold(int aerobicThreshold) {
        this.aerobicThreshold = aerobicThreshold;
    }

    public int getBurnFatThreshold() {
        return burnFatThreshold;
    }

    public void setBurnFatThreshold(int burnFatThreshold) {
        this.burnFatThreshold = burnFatThreshold;
    }
}
