/*
 * Converts between byte arrays and hex strings for logging and address or UUID parsing, and
 * extracts the 29-byte data segment that BluetoothUtil passes to ParseByte.
 */
package com.gallalix.bluetooth;

public class HexUtils {

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for a null or empty array. Otherwise each byte becomes two lowercase hex
        // digits plus a space, so {0x0A, 0xFF} gives "0a ff ".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            hv.toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the lookup table in charToByte.
        hexString = hexString.toUpperCase();
        // An odd-length string drops its last character, so "ABC" gives the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 提取广播包中长度为29的数据段，不符合时返回 null
     *
     * @param buf
     * @return
     */
    public static byte[] dataToBonBonBeardata(byte[] buf) {
        // Byte 11 holds the segment length. It must equal 29, and the buffer needs at least 12 +
        // 29 = 41 bytes; the segment is then copied from bytes 12 to 40.
        if (buf.length < 12){
            return null;
        }
        byte length = buf[11];
        byte[] data = null;

        if (length == 29 && buf.length >= 12 + length){
            data = new byte[29];
            for (int i = 0; i < length; i++) {
                int index = i+12;
                data[i] = buf[index];
            }
        }else {
            return null;
        }
        return data;
    }

}
