/*
 * Converts between bytes and hex text for the blood pressure meter commands. Lowercase encoding
 * and parsing are delegated to HexUtil. bytes2HexString gives uppercase output, and setStr splits
 * a hex string into two-character items.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

/**
 * describe: 十六进制转换（血压计指令用）
 *
 */
public class ZHexUtil {

    /**
     * 字节转成小写十六进制串
     */
    public static String encodeHexStr(byte[] data) {
        return HexUtil.encodeHexStr(data);
    }

    public static byte[] hexStringToBytes(String hexString) {
        return HexUtil.hexStringToBytes(hexString);
    }

    /**
     * 前 length 个字节转成大写十六进制串，如 {0x5A, 0x0A} 得 "5A0A"
     */
    public static String bytes2HexString(byte[] data, int length) {
        StringBuilder builder = new StringBuilder();
        // Stops at whichever is smaller, length or the array size, so a length past the end is
        // harmless and a negative length gives "". %02X prints a negative byte as its unsigned
        // value, so (byte) 0xA5 gives "A5".
        for (int i = 0; i < length && i < data.length; i++) {
            builder.append(String.format("%02X", data[i]));
        }
        return builder.toString();
    }

    /**
     * 十六进制串每两位拆成一项，如 "5A0A" 得 {"5A", "0A"}
     */
    public static String[] setStr(String hexString) {
        // An odd trailing character is dropped, so "5A0" gives {"5A"}.
        String[] items = new String[hexString.length() / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = hexString.substring(i * 2, i * 2 + 2);
        }
        return items;
    }
}
