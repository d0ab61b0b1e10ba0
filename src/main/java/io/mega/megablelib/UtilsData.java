/*
 * Static helpers that render bytes as hex or unsigned ints, join ints, and format epoch seconds as
 * date text.
 */
package io.mega.megablelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UtilsData {

    static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes two digits wide: {0x0A, -1} gives "0AFF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static int[] bytesToUint8Array(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // -1 becomes 255; null input returns null.
            ints[i] = bytes[i] & 0xff;
        }
        return ints;
    }

    static String intsJoin(int[] ints, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ints.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // {1, 2, 3} with "," gives "1,2,3".
            sb.append(ints[i]);
        }
        return sb.toString();
    }

    /** Seconds since 1970 as local "yyyy-MM-dd HH:mm:ss". */
    static String stampToDate(long seconds) {
        // Seconds times 1000 gives Date's milliseconds; the zone is the JVM default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }
}
