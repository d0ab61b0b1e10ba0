/*
 * Packs an on/off flag, a seven-bit index and two scaled values into four bytes. Each constructor
 * multiplies its inputs by ten, truncating doubles. toBytes then divides by five before packing,
 * so the first value takes 9 bits and the second takes 10.
 */
package com.garmetor.wristband.command;

/**
 * 阈值设置
 * <p>
 * 第0字节最高位为开关，其余位为索引；
 * 第1字节及第2字节最高位为第一个值，第2字节低7位及第3字节高3位为第二个值，
 * 两个值均按原值乘10再除以5存储
 */
public class ThresholdSetting {

    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    private static final int BYTE_LENGTH = 4;

    private boolean enabled;
    private int index;
    private int firstValue;
    private int secondValue;

    public ThresholdSetting(boolean enabled, int index, double firstValue, double secondValue) {
        this.enabled = enabled;
        this.index = index;
        // The cast truncates toward zero, so 36.57 becomes 365, not 366.
        this.firstValue = (int) (firstValue * 10);
        this.secondValue = (int) (secondValue * 10);
    }

    public ThresholdSetting(boolean enabled, int index, double firstValue, int secondValue) {
        this.enabled = enabled;
        this.index = index;
        this.firstValue = (int) (firstValue * 10);
        this.secondValue = secondValue * 10;
    }

    public ThresholdSetting(boolean enabled, int index, int firstValue, double secondValue) {
        this.enabled = enabled;
        this.index = index;
        this.firstValue = firstValue * 10;
        this.secondValue = (int) (secondValue * 10);
    }

    public ThresholdSetting(boolean enabled, int index, int firstValue, int secondValue) {
        this.enabled = enabled;
        this.index = index;
        this.firstValue = firstValue * 10;
        this.secondValue = secondValue * 10;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[BYTE_LENGTH];
        int merge =0;

        int first = firstValue / 5;
        int second = secondValue / 5;

        // index is ORed in without a mask, so it must stay within 0 to 127 to leave the switch bit
        // untouched.
        bytes[0] |= (enabled ? 0b10000000 : 0) | index;
        // Example: firstValue 36.5 gives 365, then first = 73 (0b1001001); byte 1 is 73>>1 = 0x24,
        // and bit 0 of 73 becomes the top bit of byte 2. A second value of 20 gives 200, then 40;
        // 40>>3 = 5, so byte 2 is 0x85, and byte 3 is (40<<5) cast to byte, which is 0x00.
        bytes[1] = (byte) (first >> 1);
        bytes[2] = (byte) (second >> 3 | (first << 7));
        bytes[3] = (byte) (merge | (second << 5));

        return bytes;
    }
}
