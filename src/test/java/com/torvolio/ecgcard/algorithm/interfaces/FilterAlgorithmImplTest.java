/*
 * Feeds synthetic ECG leads at 250 samples per second to FilterAlgorithmImpl and checks full
 * analysis with diagnosis, HRV, real-time filtering and spike repair. The helper ecg builds each
 * lead from a list of RR intervals, so the expected rates follow from 60000 divided by the
 * interval, as 800 ms gives 75 per minute. analyse wraps the synchronous full analysis with the
 * fixed arguments the rule cases share, varying only the collection time.
 */
package com.torvolio.ecgcard.algorithm.interfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.bean.InsparaData;
import com.torvolio.ecgcard.algorithm.bean.RealECGData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ECG card's analysis of samples: heart rate and rhythm, HRV, real-time filtering, spike repair. */
public class FilterAlgorithmImplTest {

    /**
     * Sample rate in hertz; ecg also uses it to turn millisecond intervals into sample counts.
     */
    private static final int FS = 250;
    /** Sample units per millivolt. */
    private static final int GAIN = 1000;

    private final IFilterAlgorithm algorithm = new FilterAlgorithmImpl();

    @Test
    public void fullAnalysisGivesHeartRateAndRhythmThroughTheListener() throws Exception {
        // The result reaches the listener, here results::add, and the test waits up to 20 s for
        // it.
        BlockingQueue<AlgorithmResult> results = new ArrayBlockingQueue<>(1);
        // 24 intervals of 833 ms give 25 beats and 60000/833 ≈ 72 per minute, on top of a 400-unit
        // baseline wander.
        algorithm.fullanalyse(ecg(repeat(833, 24), 400), 0, FS, GAIN, 0, 0, 1, 0, 0, 0, 0, results::add);
        AlgorithmResult result = results.poll(20, TimeUnit.SECONDS);
        assertEquals(72, result.getHeartRate());
        assertEquals(25, result.getBeatCount());
        assertEquals(AlgorithmResult.DIAGNOSIS_NORMAL, result.getDiagnosis());
    }

    @Test
    public void fullAnalysisRules() {
        // 500 ms is 120 per minute and 1200 ms is 50 per minute, diagnosed as fast and slow.
        assertEquals(AlgorithmResult.DIAGNOSIS_TACHYCARDIA, analyse(ecg(repeat(500, 30), 0), 0).getDiagnosis());
        assertEquals(AlgorithmResult.DIAGNOSIS_BRADYCARDIA, analyse(ecg(repeat(1200, 10), 0), 0).getDiagnosis());
        // Alternating 600 and 1000 ms gives rates of 100 and 60, the expected maximum and minimum.
        AlgorithmResult irregular = analyse(ecg(new int[]{600, 1000, 600, 1000, 600, 1000, 600, 1000}, 0), 0);
        assertEquals(AlgorithmResult.DIAGNOSIS_ARRHYTHMIA, irregular.getDiagnosis());
        assertEquals(100, irregular.getMaxHeartRate());
        assertEquals(60, irregular.getMinHeartRate());
        // Five seconds of zeros holds no beats to analyse.
        assertEquals(AlgorithmResult.DIAGNOSIS_UNANALYZABLE, analyse(flat(5 * FS), 0).getDiagnosis());
        // only the collection time is analysed: 10 s at 60/min, then 120/min
        int[] rr = new int[30];
        Arrays.fill(rr, 0, 10, 1000);
        Arrays.fill(rr, 10, 30, 500);
        // Beats fall at 0.5 s to 10.5 s, one second apart, then every 0.5 s; those inside 10.2 s
        // are all 1000 ms apart, so the rate is 60 and the 120/min part is ignored.
        assertEquals(60, analyse(ecg(rr, 0), 10.2).getHeartRate());
    }

    @Test
    public void hrvOfOneChannelOfInterleavedData() {
        int[] rr = new int[20];
        for (int i = 0; i < rr.length; i++) {
            // Mean 850; each value is 50 from the mean, so SDNN is 50; every successive difference
            // is 100, so RMSSD is 100 and pNN50 is 100 percent; 60000/850 ≈ 70.6 rounds to 71.
            rr[i] = i % 2 == 0 ? 800 : 900;
        }
        List<Float> first = ecg(rr, 0);
        List<Float> interleaved = new ArrayList<>();
        for (Float value : first) {
            // Each pair holds 0, then the lead value, so the expected figures come out only if the
            // second of two interleaved channels is analysed.
            interleaved.add(0f);
            interleaved.add(value);
        }
        InsparaData hrv = algorithm.insparaHrvData(interleaved, GAIN, 1, FS, 1, 2);
        assertEquals(850, hrv.getMeanRR(), 1);
        assertEquals(50, hrv.getSdnn(), 1);
        assertEquals(100, hrv.getRmssd(), 1);
        assertEquals(100, hrv.getPnn50(), 0.01);
        assertEquals(71, hrv.getHeartRate());
    }

    @Test
    public void realTimeProcessingRemovesTheBaselineAndFollowsTheHeartRate() {
        List<Float> signal = ecg(repeat(800, 15), 0);
        RealECGData data = null;
        // Feeds the stream in order in 50-sample chunks; data keeps the result of the last chunk.
        for (int from = 0; from < signal.size(); from += 50) {
            List<Float> chunk = new ArrayList<>();
            for (Float value : signal.subList(from, Math.min(signal.size(), from + 50))) {
                // Adds a 2000-unit offset; a last output sample within 100 units of zero shows
                // that the baseline was removed.
                chunk.add(value + 2000);
            }
            data = algorithm.processEcgData(chunk, 4, 7);
        }
        // 800 ms intervals are 75 per minute.
        assertEquals(75, data.getHeartRate());
        assertTrue(Math.abs(data.getEcgData()[data.getEcgData().length - 1]) < 100);
    }

    @Test
    public void repairsBluetoothSpikesButNotRWaves() {
        List<Float> signal = ecg(repeat(800, 3), 0);
        int[] data = new int[signal.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = Math.round(signal.get(i));
        }
        int[] original = data.clone();
        // Beats lie at samples 125, 325, 525 and 725, and each shapes samples beat-10 to beat+89,
        // so samples 100 and 300 are 0 and the ±3000 there are lone spikes away from any R wave.
        data[100] += 3000;
        data[300] -= 3000;
        boolean[] modified = new boolean[data.length];
        // Both spikes are counted and flagged, and sample 100 comes back within 2 of its old
        // value.
        assertEquals(2, algorithm.dataModified(data, modified));
        assertTrue(modified[100] && modified[300]);
        assertEquals(original[100], data[100], 2);
        // With both spikes reset, equality with the copy shows that nothing else, R waves
        // included, was changed.
        data[100] = original[100];
        data[300] = original[300];
        assertArrayEquals(original, data);
    }

    /**
     * Synchronous overload with no listener; collectionTime is the only argument that differs
     * between the rule cases.
     */
    private AlgorithmResult analyse(List<Float> ecg, double collectionTime) {
        return algorithm.fullanalyse(ecg, 0, FS, GAIN, 0, 0, 1, collectionTime, 0, 0, 0);
    }

    private static int[] repeat(int rr, int count) {
        int[] intervals = new int[count];
        Arrays.fill(intervals, rr);
        return intervals;
    }

    private static List<Float> flat(int length) {
        List<Float> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(0f);
        }
        return list;
    }

    /**
     * A lead with 1 mV R waves (20 ms wide) and 0.3 mV T waves after the given RR intervals (ms), starting
     * 0.5 s in, with a slow baseline wander of the given amplitude (sample units).
     */
    private static List<Float> ecg(int[] rr, double wander) {
        List<Integer> beats = new ArrayList<>();
        // The first beat is 0.5 s in.
        int at = FS / 2;
        beats.add(at);
        for (int interval : rr) {
            // Integer division turns milliseconds into samples, so 833 ms gives 208 samples, which
            // is 832 ms.
            at += interval * FS / 1000;
            beats.add(at);
        }
        // The lead runs 0.5 s past the last beat.
        int length = at + FS / 2;
        float[] x = new float[length];
        for (int i = 0; i < length; i++) {
            // The wander is a 0.3 Hz sine.
            x[i] = (float) (wander * Math.sin(2 * Math.PI * 0.3 * i / FS));
        }
        for (int beat : beats) {
            // Each beat shapes samples beat-10 to beat+89, clipped to the lead; the R wave has a
            // sigma of 2 samples, and the T wave is centred 62.5 samples (0.25 s) later with a
            // sigma of 10.
            for (int i = Math.max(0, beat - 10); i < Math.min(length, beat + 90); i++) {
                double r = (i - beat) / (0.008 * FS);
                double t = (i - beat - 0.25 * FS) / (0.04 * FS);
                x[i] += (float) (GAIN * Math.exp(-r * r / 2) + 0.3 * GAIN * Math.exp(-t * t / 2));
            }
        }
        List<Float> list = new ArrayList<>();
        for (float v : x) {
            list.add(v);
        }
        return list;
    }
}
