package com.cynenix.mirhythm.algthm;

/**
 * Stand-in for the result structure of the vendor's real-time arrhythmia algorithm (native library
 * "rtalgthm" with its Java binding com.cynenix.mirhythm.algthm, which the tree lacks); filled by the
 * stand-in {@link RTECG}.
 */
public class SArrhymiaResult {

    public static final int TACHYCARDIA = 0;
    public static final int BRADYCARDIA = 1;
    public static final int PAUSE = 2;
    public static final int IRREGULAR = 3;

    /** Heart rate (beats per minute) over the latest beats. */
    public short heartRate;
    /** One column per arrhythmia code (the index): non-zero when it was found. */
    public short[] arrhymiaColumns = new short[4];
}
