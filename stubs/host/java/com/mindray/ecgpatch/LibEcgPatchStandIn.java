package com.mindray.ecgpatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

/**
 * Stand-in for the Mindray ECG patch's native library libEcgPatchSDK (absent from the tree), behind
 * DeviceOperation's native methods; Calculation and Results reach the same state through their shadows
 * (LibEcgPatchCalculationStandIn, LibEcgPatchResultsStandIn). Registered in robolectric.properties.
 * <p>The patch, 20-byte packets both ways: A5, seq, kind, 16 data bytes, check (low byte of the sum of bytes 0-18).
 * App to patch: kind 81 starts the ECG stream (the command OpenMRWearEcgPatch queues), kind 82 stops it.
 * Patch to app: kind 01, 8 ECG samples of 2 bytes, high first (12-bit, 2048 the baseline, 250 samples a second).
 * Packets of another kind or with a wrong check are dropped.
 * <p>Beat detection: a sample more than 500 above the baseline after at least 60 samples (240 ms) under it is an
 * R peak; the heart rate is 60 x 250 / the samples between two peaks, averaged over the last four beats.
 */
@Implements(value = DeviceOperation.class, isInAndroidSdk = false)
public class LibEcgPatchStandIn {

    static final int RATE = 250;
    static final ArrayDeque<byte[]> commands = new ArrayDeque<>();
    static final ArrayDeque<Byte> input = new ArrayDeque<>();
    static final ArrayDeque<Integer> samples = new ArrayDeque<>();
    static final ArrayDeque<int[]> wave = new ArrayDeque<>();
    static final ArrayDeque<Integer> beats = new ArrayDeque<>();
    static long index;
    static long lastPeak = -1;
    static int below;
    static int heartRate = -100;
    static boolean updated;

    @Resetter
    public static void reset() {
        commands.clear();
        input.clear();
        samples.clear();
        wave.clear();
        beats.clear();
        index = 0;
        lastPeak = -1;
        below = RATE;
        heartRate = -100;
        updated = false;
    }

    static byte[] packet(int kind) {
        byte[] p = new byte[20];
        p[0] = (byte) 0xA5;
        p[2] = (byte) kind;
        int sum = 0;
        for (int i = 0; i < 19; i++) {
            sum += p[i] & 0xff;
        }
        p[19] = (byte) sum;
        return p;
    }

    @Implementation
    protected void OpenMRWearEcgPatch() {
        reset();
        commands.add(packet(0x81));
    }

    @Implementation
    protected void SendDataIntoSDK(byte[] data, int length) {
        for (int i = 0; i < Math.min(length, data.length); i++) {
            input.add(data[i]);
        }
    }

    @Implementation
    protected int GetCommandDataFromSDK(byte[] buffer, int length) {
        byte[] cmd = commands.poll();
        if (cmd == null) {
            return 0;
        }
        int n = Math.min(length, cmd.length);
        System.arraycopy(cmd, 0, buffer, 0, n);
        return n;
    }

    /** RunMRWearEcgPatchData: the whole packets handed in, into samples. */
    static void decode() {
        while (input.size() >= 20) {
            if (input.peek() != (byte) 0xA5) {
                input.poll();
                continue;
            }
            byte[] p = new byte[20];
            for (int i = 0; i < 20; i++) {
                p[i] = input.poll();
            }
            int sum = 0;
            for (int i = 0; i < 19; i++) {
                sum += p[i] & 0xff;
            }
            if ((sum & 0xff) != (p[19] & 0xff) || p[2] != 0x01) {
                continue;
            }
            for (int i = 3; i < 19; i += 2) {
                samples.add(((p[i] & 0xff) << 8) | (p[i + 1] & 0xff));
            }
        }
    }

    /** RunMRWearEcgPatchAlg: beat detection over the decoded samples, each then waits as a wave point. */
    static void detect() {
        Integer s;
        while ((s = samples.poll()) != null) {
            int v = s - 2048;
            boolean peak = false;
            if (v > 500) {
                if (below >= 60) {
                    peak = true;
                    if (lastPeak >= 0) {
                        beats.add((int) (index - lastPeak));
                        if (beats.size() > 4) {
                            beats.poll();
                        }
                        int total = 0;
                        for (int rr : beats) {
                            total += rr;
                        }
                        heartRate = Math.round(60f * RATE * beats.size() / total);
                        updated = true;
                    }
                    lastPeak = index;
                }
                below = 0;
            } else {
                below++;
            }
            wave.add(new int[] {v, peak ? 1 : 0});
            index++;
        }
    }

    /** Writes a value into a boxed Short, as the library's JNI code does. */
    static void set(Short box, int value) {
        try {
            Field f = Short.class.getDeclaredField("value");
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            unsafe.putShort(box, unsafe.objectFieldOffset(f), (short) value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
