/*
 * Numeric helpers shared by device parsing and waveform drawing: big-endian int packing,
 * collapsing samples to an ordered min/max pair, a refresh step from paper speed, and clamping
 * samples to the drawing limit.
 */
package com.cynenix.micms.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据换算
 */
public class MathUtil {

    /** 绘制时波形的幅度上限（微伏），超出的点按上限画 */
    private static final double MAX_DRAW_UV = 5000;

    /**
     * 4字节大端转int
     */
    public static int bytes2Int(byte[] bytes) {
        // Each byte is masked to 0..255 before shifting so a negative byte does not sign-extend
        // into the higher bytes; the array needs at least four elements.
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    /**
     * int转4字节大端
     */
    public static byte[] int2bytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 一组采样点压成一列的两个点：最大值和最小值，按出现的先后
     */
    public static List<Short> getMaxMinValue(List<Short> datas) {
        // Both indices start at element 0 and the loop begins at 1; an empty list skips the loop
        // and get(0) throws. Example: [3, 9, -2, 5] gives max index 1 and min index 2, so the
        // result is [9, -2].
        int max = 0;
        int min = 0;
        for (int i = 1; i < datas.size(); i++) {
            if (datas.get(i) > datas.get(max)) {
                max = i;
            }
            if (datas.get(i) < datas.get(min)) {
                min = i;
            }
        }
        List<Short> result = new ArrayList<Short>();
        result.add(datas.get(Math.min(max, min)));
        result.add(datas.get(Math.max(max, min)));
        return result;
    }

    /**
     * 每次刷新到屏幕的最少点数，随走纸速度（mm/s）：25mm/s 为5点
     */
    public static int getRefreshInterval(float speed) {
        // Speeds under 5 truncate to 0, so the floor of 1 keeps at least one point per refresh.
        return Math.max(1, (int) (speed / 5));
    }

    public static short[] convList2Arr(List<Short> datas) {
        short[] result = new short[datas.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = datas.get(i);
        }
        return result;
    }

    /**
     * 绘制前的换算：ratio 为每个采样单位的微伏数，超出 ±5mV 的点截到边界
     */
    public static short[] convertData(List<Short> datas, double ratio) {
        return convertData(convList2Arr(datas), ratio);
    }

    public static short[] convertData(short[] datas, double ratio) {
        // Example: ratio 2.5 gives a limit of 2000 units, so 2500 becomes 2000 and -3000 becomes
        // -2000.
        int limit = (int) (MAX_DRAW_UV / ratio);
        short[] result = new short[datas.length];
        for (int i = 0; i < datas.length; i++) {
            result[i] = (short) Math.max(-limit, Math.min(limit, datas[i]));
        }
        return result;
    }
}
