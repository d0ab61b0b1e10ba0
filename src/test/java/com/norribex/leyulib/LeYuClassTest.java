/*
 * Feeds LeYuClass byte streams through AddMeterBuffer and records each parsed object as a string
 * via the callback. It checks frames split across calls, junk bytes, and a frame without its end
 * byte.
 */
package com.norribex.leyulib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeYuClassTest {

    private final List<String> data = new ArrayList<>();
    private final LeYuClass leYu = new LeYuClass();

    @Before
    public void setUp() {
        // Real-time readings, log entries and battery levels become strings in arrival order;
        // other objects are ignored.
        leYu.setMultimeterDataCallback(new LeYuDataCallback() {
            @Override
            public void onData(Object obj) {
                if (obj instanceof LeYuDataLog) {
                    LeYuDataLog log = (LeYuDataLog) obj;
                    data.add("log " + log.Temp + " " + log.Hour + ":" + log.Minute + ":" + log.Second);
                } else if (obj instanceof LeYuRealData) {
                    data.add("real " + ((LeYuRealData) obj).Temp);
                } else if (obj instanceof LeYuBattery) {
                    data.add("battery " + ((LeYuBattery) obj).Battery);
                }
            }
        });
    }

    /** D5, kind, checksum, length, data, 0D. */
    private static byte[] frame(int kind, int... values) {
        // Five bytes of framing go around the values; e.g. frame(3, 87) gives D5 03 57 01 57 0D.
        byte[] f = new byte[values.length + 5];
        f[0] = (byte) 0xD5;
        f[1] = (byte) kind;
        f[3] = (byte) values.length;
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            f[4 + i] = (byte) values[i];
            sum += values[i];
        }
        // Only the low byte of the sum is kept: 0x0E + 0x42 = 0x50.
        f[2] = (byte) sum;
        f[f.length - 1] = 0x0D;
        return f;
    }

    private static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    @Test
    public void realTimeDataLogAndBatteryFramesReachTheCallbackAcrossNotifications() {
        assertArrayEquals(new byte[]{(byte) 0xD5, (byte) 0xFC, (byte) 0xE2, 0x0D}, leYu.getDataLog());
        // The frame lengths are 7, 10 and 6, so the 23 bytes are split at 4 and 12. The first call
        // holds only part of frame 1; the second ends it and starts frame 2.
        byte[] stream = join(frame(1, 0x0E, 0x42), frame(2, 0x0E, 0x1A, 23, 5, 9), frame(3, 87));
        leYu.AddMeterBuffer(java.util.Arrays.copyOfRange(stream, 0, 4));
        assertEquals(0, data.size());
        leYu.AddMeterBuffer(java.util.Arrays.copyOfRange(stream, 4, 12));
        leYu.AddMeterBuffer(java.util.Arrays.copyOfRange(stream, 12, stream.length));

        // The two value bytes are read as big-endian hundredths: 0x0E42 = 3650 gives 36.5, and
        // 0x0E1A = 3610 gives 36.1.
        assertEquals("[real 36.5, log 36.1 23:5:9, battery 87]", data.toString());
    }

    @Test
    public void junkAndAFrameWithoutItsEndByteAreDroppedAndParsingResumesOnTheNextNotification() {
        byte[] broken = frame(1, 0x0E, 0x42);
        broken[broken.length - 1] = 0x00;
        // The five junk bytes before a valid frame are skipped, and battery 50 still comes
        // through.
        leYu.AddMeterBuffer(join(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55}, frame(3, 50)));
        leYu.AddMeterBuffer(broken);
        leYu.AddMeterBuffer(frame(3, 40));
        // The battery 40 frame, sent right after the broken one, is not yet reported; it appears
        // only once the next notification arrives.
        assertEquals("[battery 50]", data.toString());
        leYu.AddMeterBuffer(frame(3, 30));

        assertEquals("[battery 50, battery 40, battery 30]", data.toString());
    }
}
