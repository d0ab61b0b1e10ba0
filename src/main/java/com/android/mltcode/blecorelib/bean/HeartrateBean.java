/*
 * Immutable holder of one heart rate value, as unpack decodes it from a band data frame.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 一次心率
 */
public class HeartrateBean {
    private final int heartrate;

    public HeartrateBean(int heartrate) {
        this.heartrate = heartrate;
    }

    public int getHeartrate() {
        return heartrate;
    }
}
