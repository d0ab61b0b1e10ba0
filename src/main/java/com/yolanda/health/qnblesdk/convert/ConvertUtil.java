/*
 * Maps level numbers onto other integer codes with static switch lookups; unmatched inputs fall
 * back to a fixed default.
 */
package com.yolanda.health.qnblesdk.convert;

public class ConvertUtil {

    /**
     * Shifts levels 2 to 4 down by one, e.g. 3 gives 2; level 1 and any other value give 0.
     */
    public static int toLevelIndex(int level) {
        int levelIndex = 0;
        switch (level) {
            case 2:
                levelIndex = 1;
                break;
            case 3:
                levelIndex = 2;
                break;
            case 4:
                levelIndex = 3;
                break;
            default:
                break;
        }
        return levelIndex;
    }

    /**
     * Returns a one-bit flag: 1 gives 2, 2 gives 4, 3 gives 8; any other level gives 1 (bit 0).
     */
    public static int toBitFlag(int level) {
        int sdkflag = 1;
        switch (level) {
            case 1:
                sdkflag = 1 << 1;
                break;
            case 2:
                sdkflag = 1 << 2;
                break;
            case 3:
                sdkflag = 1 << 3;
                break;
            default:
                break;
        }
        return sdkflag;
    }
}
