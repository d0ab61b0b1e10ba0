/*
 * Byte-array helpers for the band protocol: slicing, hex and ASCII rendering, and conversion
 * between bytes and short or int values with the first byte most significant. Every method is
 * static, keeps no state and leaves its input arrays unchanged, returning new arrays or strings.
 */
package com.cysavia.band.ble;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 字节处理，多字节数值均为大端
 */
public class ByteUtil {

    /**
     * 截取 [start, end) 的字节
     */
    public static byte[] cutByte(byte[] b, int start, int end) {
        // Arrays.copyOfRange pads with zero bytes when end passes the array length, and throws if
        // start is beyond the length or greater than end.
        return Arrays.copyOfRange(b, start, end);
    }

    public static String bytesToHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte item : b) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 prints as FF instead of a
            // sign-extended value.
            sb.append(String.format("%02X", item & 0xFF));
        }
        return sb.toString();
    }

    /**
     * [offset, offset+length) 的字节，以空格分隔的十六进制
     */
    public static String bytesToString(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // The second bound stops at the array end, so a length that runs past it gives a shorter
        // string instead of an exception; an offset at or past the end gives "".
        for (int i = offset; i < offset + length && i < b.length; i++) {
            if (i > offset) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * ASCII 字节转字符串
     */
    public static String asciiToStr(byte[] b) {
        return b == null ? "" : new String(b, Charset.forName("US-ASCII"));
    }

    /**
     * 无符号数值的十进制字符串
     */
    public static String bytesToIntStr(byte[] b) {
        long value = 0;
        for (byte item : b) {
            // Each byte shifts the total left by 8, so {0x01, 0x00} gives "256" and an empty array
            // gives "0"; beyond 8 bytes the high bytes are shifted out of the long.
            value = value << 8 | (item & 0xFF);
        }
        return String.valueOf(value);
    }

    public static short byte2Short(byte[] b) {
        // Reads only the first two bytes; {0xFF, 0xFE} gives -2 once cast to short, and fewer than
        // two bytes throws ArrayIndexOutOfBoundsException.
        return (short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
    }

    public static int byte2Int(byte[] b) {
        // Needs at least four bytes and ignores any after them; {0, 0, 1, 0} gives 256.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public static byte[] short2Byte(short s) {
        // Inverse of byte2Short, high byte first: 258 becomes {0x01, 0x02}.
        return new byte[] { (byte) (s >> 8), (byte) s };
    }

    /**
     * 倒序
     */
    public static byte[] byteReverse(byte[] b) {
        byte[] reverse = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            reverse[i] = b[b.length - 1 - i];
        }
        return reverse;
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
