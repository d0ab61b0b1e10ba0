package com.briririo.blesdk.business.natives;

import com.briririo.blesdk.business.bean.CommonSetBean;
import com.briririo.blesdk.business.bean.TempBean;
import com.briririo.blesdk.business.bean.TherConnectBean;
import com.briririo.blesdk.business.bean.TherHistoryBean;
import com.briririo.blesdk.business.bean.TherRealTimeBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Stand-in for the thermometer's native library libthersdk.so (absent from the tree), behind TherParseHelper's
 * native methods. On the host (Robolectric, registered in robolectric.properties) it replaces the class's
 * System.loadLibrary and does the decoding in Java.
 * <p>
 * Frames are lower-case hex: aa, command, payload length, payload, then the sum of command, length and
 * payload bytes (low 8 bits). Multi-byte values are little-endian; temperatures in 0.01 °C, times in seconds.
 * From the thermometer: 01 device info [type][version][id, 4][battery][status] -> TherConnectBean;
 * 02 real-time temperature [temp, 2][time, 4] -> TherRealTimeBean; 03 history (S15) [count] then count x
 * [temp, 2][time, 4] -> TherHistoryBean; 04 setting result [command][code] -> CommonSetBean (code 0: ok).
 * Each bean's parse is the acknowledgement to write (the command with bit 7 set; for history, 83 [00]).
 * To the thermometer: 90 [time, 4] time sync, 91 [00|ff] alert, 83 [code] history reply.
 */
@Implements(value = TherParseHelper.class, isInAndroidSdk = false)
public class LibThersdkStandIn {

    /**
     * Robolectric replaces the whole static initializer, so any static field it would set keeps
     * its default value.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean check(String content) {
        int[] p = payload(content);
        return p != null && hex(content, 1) != 0x03;
    }

    @Implementation
    protected boolean checkHistory(String content) {
        int[] p = payload(content);
        return p != null && hex(content, 1) == 0x03 && p.length == 1 + 6 * (p.length > 0 ? p[0] : 0);
    }

    @Implementation
    protected Object parseFromBle(String content) {
        int[] p = payload(content);
        if (p == null) {
            return null;
        }
        switch (hex(content, 1)) {
            case 0x01:
                if (p.length < 8) {
                    return null;
                }
                TherConnectBean connect = new TherConnectBean();
                connect.setParse(frame(0x81));
                connect.setDtype(String.valueOf(p[0]));
                connect.setdVer(String.valueOf(p[1]));
                connect.setdId(String.format(Locale.US, "%02x%02x%02x%02x", p[2], p[3], p[4], p[5]));
                connect.setdElec(String.valueOf(p[6]));
                connect.setdStatus(String.valueOf(p[7]));
                return connect;
            case 0x02:
                if (p.length < 6) {
                    return null;
                }
                TherRealTimeBean realTime = new TherRealTimeBean();
                realTime.setParse(frame(0x82));
                realTime.setTempObj(temp(p, 0));
                return realTime;
            case 0x03:
                if (p.length < 1 || p.length < 1 + 6 * p[0]) {
                    return null;
                }
                TherHistoryBean history = new TherHistoryBean();
                history.setParse(frame(0x83, 0));
                for (int i = 0; i < p[0]; i++) {
                    history.getTempList().add(temp(p, 1 + i * 6));
                }
                return history;
            case 0x04:
                return p.length < 2 ? null : new CommonSetBean(p[1] == 0);
            default:
                return null;
        }
    }

    @Implementation
    protected String syncTime() {
        long now = System.currentTimeMillis() / 1000;
        return frame(0x90, (int) now, (int) (now >> 8), (int) (now >> 16), (int) (now >> 24));
    }

    @Implementation
    protected String setAlert(String content) {
        return frame(0x91, Integer.parseInt(content, 16));
    }

    @Implementation
    protected String setHisRate(String content) {
        return frame(0x83, Integer.parseInt(content, 16));
    }

    private static TempBean temp(int[] p, int at) {
        long seconds = p[at + 2] | p[at + 3] << 8 | p[at + 4] << 16 | (long) p[at + 5] << 24;
        return new TempBean((p[at] | p[at + 1] << 8) / 100f, seconds * 1000);
    }

    /** The payload of a well-formed frame, else null. */
    private static int[] payload(String content) {
        if (content == null || content.length() < 8 || content.length() % 2 != 0 || hex(content, 0) != 0xaa) {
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
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "aa%02x%02x", cmd, payload.length));
        int sum = cmd + payload.length;
        for (int b : payload) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
            sum += b & 0xff;
        }
        return sb.append(String.format(Locale.US, "%02x", sum & 0xff)).toString();
    }
}
