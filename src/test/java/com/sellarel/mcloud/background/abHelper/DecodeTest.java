package com.sellarel.mcloud.background.abHelper;

import static com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The frame decoder on the bytes the devices send. */
public class DecodeTest {

    /**
     * Concatenates the parts in order, growing the result once per part; with no parts it returns
     * an empty array.
     */
    private static byte[] join(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }

    @Test
    public void corruptFramesAreSkippedAndCutFramesCompletedByTheNextRead() {
        byte[] good = frame(0x32, 0x09, 0, 120, 0, 80, 0, 72);
        byte[] bad = frame(0x31, 0x00, 1, 2, 3);
        // The decoder must drop this frame and still find the frame after it.
        bad[bad.length - 2] ^= 0x55;                       // checksum broken
        byte[] next = frame(0x34, 0x08, 0, 40);
        byte[] data = join(new byte[] {0x11, 0x22}, good, bad, next);

        // Only data.length - 5 bytes are decoded, so `next` is cut and must not come out yet.
        Reply[] first = Decode.decode(data, data.length - 5, 1);
        assertEquals(1, first.length);
        assertEquals(2, first[0].command);
        assertEquals(9, first[0].packgetState);
        assertArrayEquals(new byte[] {0, 120, 0, 80, 0, 72}, first[0].detail);

        // The five bytes the first call left out; with third argument 1 they complete the held
        // start of `next`.
        byte[] rest = Arrays.copyOfRange(data, data.length - 5, data.length);
        assertEquals(0, Decode.decode(rest, rest.length, 9).length);   // another device's frame is not joined
        Reply[] second = Decode.decode(rest, rest.length, 1);
        assertEquals(1, second.length);
        assertEquals(4, second[0].command);
        assertArrayEquals(new byte[] {0, 40}, second[0].detail);
    }

    @Test
    public void ringAndOximeterFramesCarryAPacketNumberBeforeTheStatus() {
        byte[] ring = frame(0x34, 0x00, 0x01, 0x02, 0x0B);
        Reply r = Decode.decode(ring, ring.length, 200)[0];
        assertEquals(4, r.command);
        // The number 0x102 (258) is built from the 0x01 and 0x02 bytes, high byte first, and no
        // detail follows the status.
        assertEquals(0x102, r.number);
        assertEquals(0x0B, r.status);
        assertEquals(0, r.detail.length);

        byte[] oximeter = frame(0x32, 7, 0x41, 98, 72);
        Reply o = Decode.decode(oximeter, oximeter.length, 2)[0];
        // Here the number is a single byte, taken from the frame's second value.
        assertEquals(7, o.number);
        assertEquals(0x41, o.status);
        assertArrayEquals(new byte[] {98, 72}, o.detail);
    }
}
