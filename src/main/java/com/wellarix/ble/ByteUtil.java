/*
 * Converts between byte arrays and uppercase hex text, between long or int values and byte arrays,
 * and reads a four-byte float out of a buffer. Every method is static and shares no state apart
 * from the constant digit table. Byte order differs per method: longToBytes and intToByteArray
 * write the most significant byte first, and byteArrayToInt reads that way too, while
 * byteArrayToLong and byte2float read the least significant byte first. So a value written by one
 * method is not always read back correctly by another.
 */
package com.wellarix.ble;

import java.nio.ByteBuffer;

/**
 * 字节、字符串等等的工具
 */
public class ByteUtil {

    /**
     * Digit table indexed by a nibble value 0 to 15.
     */
    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    public static  String bytes2HexString(byte[] input) {
        int i, j;
        byte[] output;

        // Each input byte becomes two characters, so an empty array gives an empty string.
        output = new byte[input.length * 2];

        for (i = 0, j = 0; j < input.length; j++)
        {
            // The mask drops the sign bits that the shift carries in for negative bytes; for 0xA5
            // the shift gives 0xFFFFFFFA, masked to 10, which is 'A', then the low nibble gives
            // '5'.
            output[i++] = hex[(input[j] >> 4) & 0x0f];
            output[i++] = hex[input[j] & 0x0f];
        }

        return new String(output);
    }

    public static byte[] hexString2Bytes(String input) {
        byte[] output;
        int i;
        int j;

        // Two characters make each byte, so a trailing odd character is ignored.
        output = new byte[input.length() / 2];
        for (i = 0, j = 0; i < output.length; i++)
        {
            output[i] = (byte) ((parse(input.charAt(j++)) << 4) | parse(input
                    .charAt(j++)));
        }

        return output;
    }

    /** 将一个16进制字符解析成对应的数值 **/
    private static int parse(char c) {
        // Lowercase is tested first because 'a' sorts above 'A', which sorts above the digits; 'c'
        // and 'C' both give 12, and '7' gives 7.
        if (c >= 'a')
        {
            return (c - 'a' + 10) & 0x0f;
        }
        if (c >= 'A')
        {
            return (c - 'A' + 10) & 0x0f;
        }
        else
        {
            return (c - '0') & 0x0f;
        }
    }

    public static byte[] longToBytes(long x) {
        // ByteBuffer defaults to big-endian, so for 1 the result is seven zero bytes followed by
        // 0x01.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return buffer.array();
    }

    /** 低字节在前 **/
    public static long byteArrayToLong(byte[] b)
    {
        long s = 0;
        for (int i = 0; i < b.length; i++) {
            // The 0xffL mask keeps a negative byte from filling the high bits; {0x01, 0x02} gives
            // 0x0201, which is 513.
            s |= (b[i] & 0xffL) << (i * 8);
        }
        return s;
    }

    /**
     * int转byte[]
     * @param i int
     * @return byte[]
     */
    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];

        // For 258 this gives {0, 0, 1, 2}.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);

        return result;
    }

    /**
     * byte[] 转int
     * @param bArr byte[]
     * @return int
     */
    public static int byteArrayToInt(byte[] bArr) {
        int ret = 0;

        // Needs at least four bytes and reads only the first four. Adding works like OR here
        // because the shifted bytes never overlap.
        for (int i=0; i<4; i++){
            ret += (bArr[i]&0xFF)<< (((4-1)-i)*8);
        }

        return ret;
    }

    /**
     *  打印hex
     * @param b
     */
    public static void printHexString(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            // Single digits are padded to two. Output goes to standard out with no separator or
            // newline.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1)
            {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase());
        }
    }

    /** 低字节在前 **/
    public static float byte2float(byte[] buf, int start){
        // Each mask clears the sign bits that a negative byte spreads when shifted. The top byte
        // needs no mask because its extra bits fall off the int. Bytes 00 00 80 3F give
        // 0x3F800000, which is 1.0f.
        int s = buf[start+0] & 0xff;
        s |= buf[start+1] << 8;
        s &= 0xffff;
        s |= buf[start+2] << 16;
        s &= 0xffffff;
        s |= buf[start+3] << 24;
        return Float.intBitsToFloat(s);
    }

}
