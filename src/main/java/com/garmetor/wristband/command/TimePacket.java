/*
 * Packs a clock reading into one big-endian 32-bit value. Each field is masked to its width, so an
 * out-of-range value wraps instead of spilling into a neighbour.
 */
package com.garmetor.wristband.command;

/**
 * 时间设置，4字节位域：年（减2000）6位，月4位，日5位，时5位，分6位，秒6位
 */
class TimePacket {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    /**
     * @param month 1-12
     */
    TimePacket(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    byte[] toBytes() {
        // Hour 10, minute 30 and second 45 fill the low 17 bits as 0xA7AD; a year 64 past 2000
        // masks to the same bits as 2000.
        int value = ((year - 2000) & 0x3F) << 26 | (month & 0xF) << 22 | (day & 0x1F) << 17
                | (hour & 0x1F) << 12 | (minute & 0x3F) << 6 | (second & 0x3F);
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
