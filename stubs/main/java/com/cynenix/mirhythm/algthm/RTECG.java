package com.cynenix.mirhythm.algthm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's real-time arrhythmia algorithm (native library "rtalgthm" and its Java binding,
 * which the tree lacks). It takes the single-lead ECG samples as they arrive, finds the R waves (baseline
 * removed, adaptive threshold, 200 ms refractory time) and, when asked, reports the heart rate over the
 * latest beats with tachycardia (over 100/min), bradycardia (under 50/min), pause (no beat for 2 s) and
 * irregular rhythm (an RR interval off the mean by more than 20%).
 */
public class RTECG {

    private static final int MAX_RR = 8;

    private static int sSampleRate;
    private static double sUvPerUnit;
    private static boolean sInitialized;
    private static long sIndex;
    private static double sBaseline;
    private static double sPeakLevel;
    private static long sLastBeat = -1;
    private static long sReportedBeat = -1;
    private static final List<Integer> sRR = new ArrayList<Integer>();

    /**
     * @param sampleRate samples per second
     * @param uvPerUnit  microvolts per sample unit
     * @param lead       lead count (one)
     */
    public static synchronized void initRTECGAnly(int sampleRate, double uvPerUnit, short lead) {
        sSampleRate = sampleRate;
        sUvPerUnit = uvPerUnit;
        sInitialized = true;
        sIndex = 0;
        sBaseline = 0;
        sPeakLevel = 0;
        sLastBeat = -1;
        sReportedBeat = -1;
        sRR.clear();
    }

    /** Takes the next sample. */
    public static synchronized void addECGData(short sample) {
        if (!sInitialized) {
            return;
        }
        sBaseline = sIndex == 0 ? sample : sBaseline + (sample - sBaseline) / sSampleRate;
        double uv = (sample - sBaseline) * sUvPerUnit;
        sPeakLevel *= 1 - 1.0 / (2 * sSampleRate);
        boolean refractory = sLastBeat >= 0 && sIndex - sLastBeat < sSampleRate / 5;
        if (!refractory && uv > Math.max(300, sPeakLevel / 2)) {
            if (sLastBeat >= 0) {
                sRR.add((int) (sIndex - sLastBeat));
                if (sRR.size() > MAX_RR) {
                    sRR.remove(0);
                }
            }
            sLastBeat = sIndex;
        }
        if (uv > sPeakLevel) {
            sPeakLevel = uv;
        }
        sIndex++;
    }

    /**
     * Fills the result with what was found since the last call.
     *
     * @return false when there is nothing new to report
     */
    public static synchronized boolean getArrhymiaInfo(SArrhymiaResult result) {
        boolean pause = sLastBeat >= 0 && sIndex - sLastBeat > 2L * sSampleRate;
        if (!sInitialized || (sRR.isEmpty() || sLastBeat == sReportedBeat) && !pause) {
            return false;
        }
        sReportedBeat = sLastBeat;
        for (int i = 0; i < result.arrhymiaColumns.length; i++) {
            result.arrhymiaColumns[i] = 0;
        }
        if (pause) {
            result.heartRate = 0;
            result.arrhymiaColumns[SArrhymiaResult.PAUSE] = 1;
            return true;
        }
        double mean = 0;
        for (int rr : sRR) {
            mean += rr;
        }
        mean /= sRR.size();
        result.heartRate = (short) Math.round(60.0 * sSampleRate / mean);
        int last = sRR.get(sRR.size() - 1);
        if (result.heartRate > 100) {
            result.arrhymiaColumns[SArrhymiaResult.TACHYCARDIA] = 1;
        } else if (result.heartRate < 50) {
            result.arrhymiaColumns[SArrhymiaResult.BRADYCARDIA] = 1;
        }
        if (last > 2 * sSampleRate) {
            result.arrhymiaColumns[SArrhymiaResult.PAUSE] = 1;
        }
        if (sRR.size() >= 4 && Math.abs(last - mean) > 0.2 * mean) {
            result.arrhymiaColumns[SArrhymiaResult.IRREGULAR] = 1;
        }
        return true;
    }
}
