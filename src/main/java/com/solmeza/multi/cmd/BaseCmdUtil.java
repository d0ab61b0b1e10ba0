package com.solmeza.multi.cmd;

/**
 * 20 字节命令包：第 0 字节为命令，第 1 字节为键，其后为数据
 */
public class BaseCmdUtil {
    public static final int PACKET_LENGTH = 20;

    /**
     * 健康数据通道的命令（同步健康、活动、GPS 数据）
     */
    public static final byte CMD_HEALTH_SYS_EVT = 0x31;
    public static final byte CMD_HEALTH_JSON = 0x34;

    public static byte[] createCmd(byte cmd, byte key, byte[] data) {
        // A new array is all zeros, so unused bytes stay 0. Data beyond 18 bytes is dropped: 25
        // data bytes keep only the first 18.
        byte[] packet = new byte[PACKET_LENGTH];
        packet[0] = cmd;
        packet[1] = key;
        if (data != null) {
            System.arraycopy(data, 0, packet, 2, Math.min(data.length, PACKET_LENGTH - 2));
        }
        return packet;
    }

    public static byte[] createCmd(byte cmd, byte key, byte value) {
        return createCmd(cmd, key, new byte[]{value});
    }

    public static boolean isHealthCmd(byte[] cmd) {
        // A null or empty packet never counts as a health command.
        return cmd != null && cmd.length > 0 && (cmd[0] == CMD_HEALTH_SYS_EVT || cmd[0] == CMD_HEALTH_JSON);
    }

    /**
     * Copies as much of src as fits into dest; the rest of dest is left as it is.
     */
    public static void copy(byte[] src, byte[] dest) {
        if (src == null || dest == null) {
            return;
        }
        System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
    }
}
