/*
 * Static helpers that set, clear and test bit flags in an int.
 */
package com.garmetor.wristband.util;

/**
 * 标志位操作
 */
public class BitUtils {

    public static int addFlag(int value, int flag) {
        return value | flag;
    }

    public static int removeFlag(int value, int flag) {
        return value & ~flag;
    }

    public static boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set: value 0b100 fails for flag 0b110, and flag 0
        // always passes.
        return (value & flag) == flag;
    }
}
