/*
 * Builds the byte frames sent to the scale. Every frame goes through buildCommand(int, int...),
 * which adds the command byte, a length byte counting the whole frame, and the checksum. The other
 * builders only arrange parameter arrays. Times are written as four little-endian bytes by
 * putSeconds, and MACs as six bytes by putMac.
 */
package com.dravanex.scale.decoder;

/**
 * 发给秤的命令：[命令][总长度][参数...][校验和]，校验和为之前各字节之和的低8位。
 * 时间以2000年起的秒数表示，低字节在前。
 */
public class CommandBuilder {

    /**
     * putSeconds subtracts this from Unix seconds to get the value the scale expects.
     */
    private static final long SECONDS_2000 = 946656000L;

    public static byte[] buildCommand(int cmd, int... params) {
        // Each parameter is cut to its low byte. For example, buildCommand(0x1F, 2, 0x10) gives 1F
        // 05 02 10 36, because 0x1F+0x05+0x02+0x10 = 0x36.
        byte[] data = new byte[params.length + 3];
        data[0] = (byte) cmd;
        data[1] = (byte) data.length;
        for (int i = 0; i < params.length; i++) {
            data[i + 2] = (byte) params[i];
        }
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        data[data.length - 1] = (byte) sum;
        return data;
    }

    public static byte[] buildCommand(int cmd, int index, int[] values) {
        // The index becomes the first parameter, ahead of the values.
        int[] params = new int[values.length + 1];
        params[0] = index;
        System.arraycopy(values, 0, params, 1, values.length);
        return buildCommand(cmd, params);
    }

    /** 收到秤的 cmd 数据后的应答 */
    public static byte[] buildReplyCommand(int deviceType, int cmd) {
        return buildCommand(0x1F, deviceType, cmd);
    }

    /** 同步时间：当前时间和上次同步的时间（第一次连接为0） */
    public static byte[] buildTimeSyncCommand(int deviceType, long lastSyncTime) {
        // Nine params make a 12-byte frame: the device type, then the current time at 1-4 and the
        // last sync time at 5-8.
        int[] params = new int[9];
        params[0] = deviceType;
        putSeconds(params, 1, System.currentTimeMillis());
        putSeconds(params, 5, lastSyncTime);
        return buildCommand(0x20, params);
    }

    /** 开始写入型号 */
    public static byte[] buildModelStartCommand(int deviceType) {
        return buildCommand(0x40, deviceType, 0x01);
    }

    /** 写入型号：秤的MAC和同步时间 */
    public static byte[] buildModelCommand(int deviceType, String mac, long lastSyncTime) {
        int[] params = new int[12];
        params[0] = deviceType;
        params[1] = 0x02;
        putMac(params, 2, mac);
        putSeconds(params, 8, lastSyncTime);
        return buildCommand(0x40, params);
    }

    /** 写入型号的配置：内部型号、最大/最小/超重重量（0.1kg）、电池类型、心率 */
    public static byte[] buildModelConfigCommand(boolean modeBit6, int deviceType, String mac, boolean modeFlag, long lastSyncTime,
                                                 String internalModel, int maxWeight, int minWeight, int overWeight,
                                                 int batteryType, int heartRateFlag) {
        // internalModel must be hex text or parseInt throws NumberFormatException. The model is
        // written low byte first, but the weights below are written high byte first, so maxWeight
        // 1500 (0x05DC) becomes 05 DC.
        int model = Integer.parseInt(internalModel, 16);
        // Setting both flags gives 0x41.
        int flags = (modeBit6 ? 0x40 : 0) | (modeFlag ? 0x01 : 0);
        int[] params = new int[23];
        params[0] = deviceType;
        params[1] = 0x03;
        putMac(params, 2, mac);
        putSeconds(params, 8, lastSyncTime);
        params[12] = model & 0xFF;
        params[13] = model >> 8;
        params[14] = maxWeight >> 8;
        params[15] = maxWeight & 0xFF;
        params[16] = minWeight >> 8;
        params[17] = minWeight & 0xFF;
        params[18] = overWeight >> 8;
        params[19] = overWeight & 0xFF;
        params[20] = batteryType;
        params[21] = heartRateFlag;
        params[22] = flags;
        return buildCommand(0x40, params);
    }

    private static void putSeconds(int[] params, int offset, long timeMillis) {
        // Zero or negative input stays 0 instead of going negative; seconds of 0x01020304 fill the
        // four slots with 04 03 02 01.
        long seconds = timeMillis <= 0 ? 0 : timeMillis / 1000 - SECONDS_2000;
        for (int i = 0; i < 4; i++) {
            params[offset + i] = (int) (seconds >> (8 * i)) & 0xFF;
        }
    }

    private static void putMac(int[] params, int offset, String mac) {
        // Fewer than six parts leave the remaining bytes at 0, extra parts are ignored, and
        // non-hex parts throw NumberFormatException.
        String[] parts = mac.split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) {
            params[offset + i] = Integer.parseInt(parts[i], 16);
        }
    }
}
