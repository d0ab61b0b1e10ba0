/*
 * Stateless helpers for reading device replies. progressCommands checks a BLE reply against the
 * command that was sent and maps it to a RESULT_ code. getCheckSum and isChecked compute and check
 * the serial-frame checksum that Commands also uses to build frames. getAbnormalColumnPos picks
 * the first flagged column out of an analysis result.
 */
package com.cynenix.micms.connection.process;

import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.mirhythm.algthm.SArrhymiaResult;

/**
 * 设备应答的解析
 */
public class DataProgress {

    /** 命令失败，需要补发 */
    public static final int RESULT_FAIL = 201;
    /**
     * Codes 202 to 206 follow command bytes 0x02 to 0x06 in order; query state (0x01) maps to 207
     * instead.
     */
    public static final int RESULT_USER_SIGN = 202;
    public static final int RESULT_RECORD_ON = 203;
    public static final int RESULT_RECORD_OFF = 204;
    public static final int RESULT_TRANS_ON = 205;
    public static final int RESULT_TRANS_OFF = 206;
    /** 设备状态应答 */
    public static final int RESULT_STATE = 207;

    /**
     * 按发出的命令解析BLE应答：应答头、命令不符或结果非0都算失败
     */
    public static int progressCommands(byte[] resp, byte[] command) {
        // The reply needs at least head, command, result and length bytes; it must echo the sent
        // command byte and carry result 0. For example, sending [A5, 01, 00] and receiving [5A,
        // 01, 00, 05, ...] gives RESULT_STATE, while [5A, 01, 01, ...] gives RESULT_FAIL.
        if (null == resp || resp.length < 4 || null == command || command.length < 2
                || Commands.BLE_RESPONSE_HEAD != resp[0] || command[1] != resp[1] || 0 != resp[2]) {
            return RESULT_FAIL;
        }
        switch (command[1]) {
            case Commands.BLE_QUERY_STATE:
                return RESULT_STATE;
            case Commands.BLE_USER_SIGN:
                return RESULT_USER_SIGN;
            case Commands.BLE_RECORD_ON:
                return RESULT_RECORD_ON;
            case Commands.BLE_RECORD_OFF:
                return RESULT_RECORD_OFF;
            case Commands.BLE_TRANS_ON:
                return RESULT_TRANS_ON;
            case Commands.BLE_TRANS_OFF:
                return RESULT_TRANS_OFF;
            // A command byte outside the six known ones counts as failure even when the reply
            // itself matched.
            default:
                return RESULT_FAIL;
        }
    }

    /**
     * 分析结果中第一个出现的异常编码（其列下标），无异常为 -1
     */
    public static short getAbnormalColumnPos(SArrhymiaResult result) {
        if (null == result || null == result.arrhymiaColumns) {
            return -1;
        }
        // Scans from index 0, so columns {0, 0, 3, 1} give 2.
        for (short i = 0; i < result.arrhymiaColumns.length; i++) {
            if (0 != result.arrhymiaColumns[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 串口帧校验和：除最后一字节（校验位）外所有字节之和的低8位
     */
    public static byte getCheckSum(byte[] datas) {
        // Summing signed bytes still gives the right low 8 bits. For example, 0xAA + 0x01 is -86 +
        // 1 = -85, which casts to 0xAB. An empty array gives 0.
        int sum = 0;
        for (int i = 0; i < datas.length - 1; i++) {
            sum += datas[i];
        }
        return (byte) sum;
    }

    /**
     * Fewer than two bytes cannot hold data plus a checksum, so such input is rejected before
     * summing.
     */
    public static boolean isChecked(byte[] datas) {
        return null != datas && datas.length > 1 && getCheckSum(datas) == datas[datas.length - 1];
    }
}
