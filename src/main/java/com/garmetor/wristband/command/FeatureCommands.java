/*
 * Builds four-byte feature commands for the band and tests feature bits in its replies. Every
 * builder goes through buildCommand, which puts the value from BitUtils.addFlag in bytes 0 and 1,
 * high byte first. It also writes the fixed category and subtype in bytes 2 and 3, and
 * buildFlag32Command then overwrites those two bytes. The supports methods read the first two
 * bytes of a reply through ByteParser and test one flag bit. The switch methods invert their
 * argument, so turning a feature off sends the same command with its flag bytes left as zero.
 */
package com.garmetor.wristband.command;

import com.garmetor.wristband.util.BitUtils;
import com.garmetor.wristband.util.ByteParser;

/**
 * 功能相关的命令
 * <p>
 * 除FeatureFlag32外，命令的最后两个字节固定为05 02
 */
public class FeatureCommands {

    public static final byte CMD_CATEGORY = 0x05;
    public static final byte CMD_SUBTYPE = 0x02;

    /**
     * Single-bit masks 1, 2, 4, 8, 16 and 32; each is both the bit written by its builder and the
     * bit tested by its supports method.
     */
    private static final int FEATURE_FLAG_1 = 0b00000001;
    private static final int FEATURE_FLAG_2 = 0b00000010;
    private static final int FEATURE_FLAG_4 = 0b00000100;
    private static final int FEATURE_FLAG_8 = 0b00001000;
    private static final int FEATURE_FLAG_16 = 0b00010000;
    private static final int FEATURE_FLAG_32 = 0b00100000;

    /**
     * 解析Feature Flag，是否包含标志位1
     */
    public static boolean supportsFlag1(byte[] packet) {
        // The packet must hold at least two bytes. Only those two are read, and every bit other
        // than the tested one is ignored.
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_1);
    }

    private static byte[] buildCommand(int featureFlag, boolean needLength) {
        // A new Java array starts zeroed, so when needLength is true bytes 0 and 1 stay 00 00 and
        // only the trailing pair is set.
        byte[] command = new byte[4];

        if (!needLength) {
            int value = BitUtils.addFlag(0, featureFlag);
            // Bits 8 to 15 go to byte 0 and bits 0 to 7 go to byte 1; any bits above 15 are
            // dropped.
            command[0] = (byte) ((value >> 8) & 0xff);
            command[1] = (byte) (value & 0xff);
        }

        command[2] = CMD_CATEGORY;
        command[3] = CMD_SUBTYPE;

        return command;
    }

    /**
     * 构建获取FeatureFlag1的数据包
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag1Command(boolean needLength) {
        return buildCommand(FEATURE_FLAG_1, needLength);
    }

    /**
     * 解析Feature Flag，是否包含标志位2
     */
    public static boolean supportsFlag2(byte[] packet) {
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_2);
    }

    /**
     * 构建获取FeatureFlag2的数据包
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag2Command(boolean needLength) {
        return buildCommand(FEATURE_FLAG_2, needLength);
    }

    /**
     * 解析Feature Flag，是否包含标志位4
     */
    public static boolean supportsFlag4(byte[] packet) {
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_4);
    }

    /**
     * 构建获取FeatureFlag4的数据包
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag4Command(boolean needLength) {
        return buildCommand(FEATURE_FLAG_4, needLength);
    }

    /**
     * 解析Feature Flag，是否包含标志位8
     */
    public static boolean supportsFlag8(byte[] packet) {
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_8);
    }

    /**
     * 构建获取FeatureFlag8的数据包
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag8Command(boolean needLength) {
        return buildCommand(FEATURE_FLAG_8, needLength);
    }

    /**
     * 解析Feature Flag，是否包含标志位16
     */
    public static boolean supportsFlag16(byte[] packet) {
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_16);
    }

    /**
     * 构建获取FeatureFlag16的数据包
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag16Command(boolean needLength) {
        return buildCommand(FEATURE_FLAG_16, needLength);
    }

    /**
     * 解析Feature Flag，是否包含标志位32
     */
    public static boolean supportsFlag32(byte[] packet) {
        int value = ByteParser.bytesToInt(packet, 0, 2, true);
        return BitUtils.hasFlag(value, FEATURE_FLAG_32);
    }

    /**
     * 构建获取FeatureFlag32的数据包，最后两个字节为01 01
     *
     * @param needLength 为true时前两个字节不写入标志位
     */
    public static byte[] buildFlag32Command(boolean needLength) {
        byte[] command = buildCommand(FEATURE_FLAG_32, needLength);
        // Runs after buildCommand, so these bytes replace 05 02 while the flag bytes in positions
        // 0 and 1 are kept.
        command[2] = 0x01;
        command[3] = 0x01;
        return command;
    }

    /**
     * 实时数据开关：打开时写入标志位，关闭时标志位为0
     */
    public static byte[] firstSwitch(boolean on) {
        // on=true passes needLength=false, so the flag is written; on=false gives 00 00 05 02.
        return buildFlag1Command(!on);
    }

    public static byte[] secondSwitch(boolean on) {
        return buildFlag2Command(!on);
    }

    public static byte[] thirdSwitch(boolean on) {
        return buildFlag4Command(!on);
    }

    public static byte[] fourthSwitch(boolean on) {
        return buildFlag8Command(!on);
    }

    public static byte[] sixthSwitch(boolean on) {
        // Unlike the other switches, this one ends in 01 01 because it goes through
        // buildFlag32Command.
        return buildFlag32Command(!on);
    }

    /**
     * 读取第6到第10字节的参数，数据不足时返回null
     */
    public static int[] parseParameters(byte[] packet) {
        // Indexes 6 through 10 are read, so a null packet or one shorter than 11 bytes returns
        // null instead of throwing.
        if (packet == null || packet.length < 11) {
            return null;
        }

        // Masking with 0xff turns each signed byte into 0 to 255; for example, byte 0xC8 (-56)
        // becomes 200.
        return new int[]{
                packet[6] & 0xff,
                packet[7] & 0xff,
                packet[8] & 0xff,
                packet[9] & 0xff,
                packet[10] & 0xff,
        };
    }
}
