/*
 * Converts between the current time and a 4-byte count of seconds measured from the DATE_2000Y
 * offset, in both directions.
 */
package com.cyrevo.sdk;

public class TimeUtils {

    private static final long DATE_2000Y = 946656000L;


    public static byte[] getTimes() {
        long current = (System.currentTimeMillis() / 1000) - DATE_2000Y;

        byte[] rsData = new byte[4];
        // Big-endian: the most significant byte comes first, and any bits above 32 are lost.
        rsData[0] = (byte) ((current >> 24) & 0xFF);
        rsData[1] = (byte) ((current >> 16) & 0xFF);
        rsData[2] = (byte) ((current >> 8) & 0xFF);
        rsData[3] = (byte) ((current) & 0xFF);
        return rsData;
    }

    public static void main(String[] args){
        byte[] bytes = TimeUtils.getTimes();
        System.out.println(HexUtils.byte2HexLog(bytes));
    }


    public static long toTimeMillis(byte b1, byte b2, byte b3, byte b4) {
        long seconds = HexUtils.hexBytes2Long(b1, b2, b3, b4);
        // Reverses getTimes by adding the offset back and converting seconds to milliseconds.
        return  (seconds + DATE_2000Y) * 1000;
    }
}
