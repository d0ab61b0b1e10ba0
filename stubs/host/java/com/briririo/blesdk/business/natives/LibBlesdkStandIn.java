package com.briririo.blesdk.business.natives;

import com.briririo.blesdk.business.bean.MeasureBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Stand-in for the scale's native library libblesdk.so (absent from the tree), behind NativeBleParseHelper's
 * native methods. On the host (Robolectric, registered in robolectric.properties) it replaces the class's
 * System.loadLibrary and does the decoding in Java.
 * <p>
 * Frames are lower-case hex: a5, command, payload length, payload, then the sum of command, length and
 * payload bytes (low 8 bits). Multi-byte values are little-endian. From the scale:
 * 01 connect [unit][fat flag] -> the reply to write (81 with the phone's time, seconds, 4 bytes);
 * 02 measuring [weight 0.1 unit, 2][unit] -> the acknowledgement (82);
 * 03 stable weight [weight 0.1 unit, 2][unit] -> Float weight in the scale's unit;
 * 04 body measurement [weight 0.1 kg, 2][impedance ohm, 2] -> MeasureBean (parse: acknowledgement 84,
 * bia: impedance, weight: kg);
 * 05 fat/unit setting result [code] -> the code as two hex digits ("00" success).
 * To the scale: 85 [fat flag][unit] sets fat measuring and the unit (ParseStateCode.FAT_* / UNIT_*).
 * lastMeasureTime and token are not needed by these frames.
 */
@Implements(value = NativeBleParseHelper.class, isInAndroidSdk = false)
public class LibBlesdkStandIn {

    /**
     * Robolectric replaces the whole static initializer, so any static field it would set keeps
     * its default value.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean check(String content) {
        return payload(content) != null;
    }

    @Implementation
    protected Object parseFromBle(String content, String lastMeasureTime, String token) {
        int[] p = payload(content);
        if (p == null) {
            return null;
        }
        switch (hex(content, 1)) {
            case 0x01:
                long now = System.currentTimeMillis() / 1000;
                return frame(0x81, (int) now, (int) (now >> 8), (int) (now >> 16), (int) (now >> 24));
            case 0x02:
                return frame(0x82);
            case 0x03:
                return (p[0] | p[1] << 8) / 10f;
            case 0x04:
                return new MeasureBean(frame(0x84), String.valueOf(p[2] | p[3] << 8),
                        String.valueOf((p[0] | p[1] << 8) / 10f));
            case 0x05:
                return String.format(Locale.US, "%02x", p[0]);
            default:
                return null;
        }
    }

    @Implementation
    protected String parseFatAndUnit(String weight, String weightUnit) {
        return frame(0x85, Integer.parseInt(weight), Integer.parseInt(weightUnit));
    }

    /** The payload of a well-formed frame, else null. */
    private static int[] payload(String content) {
        if (content == null || content.length() < 8 || content.length() % 2 != 0 || hex(content, 0) != 0xa5) {
            return null;
        }
        int length = hex(content, 2);
        if (content.length() != (length + 4) * 2) {
            return null;
        }
        int sum = 0;
        int[] p = new int[length];
        for (int i = 1; i < length + 3; i++) {
            int b = hex(content, i);
            if (b < 0) {
                return null;
            }
            sum += b;
            if (i >= 3) {
                p[i - 3] = b;
            }
        }
        return (sum & 0xff) == hex(content, length + 3) ? p : null;
    }

    private static int hex(String content, int index) {
        try {
            return Integer.parseInt(content.substring(index * 2, index * 2 + 2), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String frame(int cmd, int... payload) {
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "a5%02x%02x", cmd, payload.length));
        int sum = cmd + payload.length;
        for (int b : payload) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
            sum += b & 0xff;
        }
        return sb.append(String.format(Locale.US, "%02x", sum & 0xff)).toString();
    }
}
