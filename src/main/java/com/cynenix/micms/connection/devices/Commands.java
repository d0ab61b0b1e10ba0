/*
 * Builds the byte frames for the two device links. BLE commands are short arrays written to the
 * command characteristic. Serial frames carry a 4-byte length and end in a checksum computed by
 * DataProgress.getCheckSum. Frames without a payload are built once as shared static arrays. The
 * sign-in and record-start commands are built per call because they carry the current time.
 */
package com.cynenix.micms.connection.devices;

import com.cynenix.micms.connection.process.DataProgress;

import java.util.Calendar;

/**
 * 设备命令表
 * <p>
 * BLE命令（写入可写特征）：[0xA5][命令][负载长度][负载...]；设备在同一特征上通知应答：
 * [0x5A][命令][结果 0成功][负载长度][负载...]，查询状态的负载为 [状态位][已记录采样点数 4字节大端]。
 * <p>
 * 串口帧（双向）：[0xAA][类型][负载长度 4字节大端][负载...][校验和]，校验和为前面所有字节之和的低8位。
 * 设备发出的类型：0x81 应答（负载 0x00 确认，其他值要求重发），0x82 数据长度（负载 4字节大端），0x83 数据。
 */
public class Commands {

    public static final byte BLE_HEAD = (byte) 0xA5;
    public static final byte BLE_RESPONSE_HEAD = (byte) 0x5A;

    public static final byte BLE_QUERY_STATE = 0x01;
    public static final byte BLE_USER_SIGN = 0x02;
    public static final byte BLE_RECORD_ON = 0x03;
    public static final byte BLE_RECORD_OFF = 0x04;
    public static final byte BLE_TRANS_ON = 0x05;
    public static final byte BLE_TRANS_OFF = 0x06;

    /**
     * Commands with no payload come out as three bytes; the query, for example, is [A5, 01, 00].
     * These arrays are public and mutable, so changing one changes it for every later sender.
     */
    public static final byte[] mBLE_QueryState = bleCommand(BLE_QUERY_STATE);
    public static final byte[] mBLE_Record_Off = bleCommand(BLE_RECORD_OFF);
    public static final byte[] mBLE_Trans_On = bleCommand(BLE_TRANS_ON);
    public static final byte[] mBLE_Trans_Off = bleCommand(BLE_TRANS_OFF);

    public static final byte SP_HEAD = (byte) 0xAA;

    /**
     * A frame with no payload is seven bytes, [AA, 01, 00, 00, 00, 00, cs]; here cs is 0xAA + 0x01
     * = 0xAB.
     */
    public static final byte[] mSP_StartINFDatasTrans = spFrame(0x01);
    public static final byte[] mSP_StartECGDatasTrans = spFrame(0x02);
    public static final byte[] mSP_ReadData = spFrame(0x03);
    public static final byte[] mSP_ReReadData = spFrame(0x04);
    public static final byte[] mSP_EndDatasTrans = spFrame(0x05);
    public static final byte[] mSP_EndUpdateFirmware = spFrame(0x07);
    /** 固件数据帧头，其后是长度、负载和校验和 */
    public static final byte[] mSP_FirmwareDatasHead = {SP_HEAD, 0x06};

    /** 设备确认帧 */
    public static final byte[] mSP_SuccessResponse = spFrame(0x81, 0x00);
    /** 数据长度帧的帧头加长度字段 */
    public static final byte[] mSP_DatasLengthHead = {SP_HEAD, (byte) 0x82, 0x00, 0x00, 0x00, 0x04};
    /** 数据帧头 */
    public static final byte[] mSP_DatasHead = {SP_HEAD, (byte) 0x83};

    /**
     * 用户签到，负载为当前时间（秒，4字节大端）
     */
    public static byte[] userSignCommand() {
        // The cast keeps the low 32 bits of the epoch seconds; the shifts then emit them high byte
        // first.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        return bleCommand(BLE_USER_SIGN, (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds);
    }

    /**
     * 开始记录，负载为开始时间：年-2000、月、日、时、分、秒
     */
    public static byte[] recordOnCommand(Calendar calendar) {
        // Calendar.MONTH is zero-based, so March (2) is sent as 3; a year 2000+n is sent as n,
        // which fits a byte only for small n.
        return bleCommand(BLE_RECORD_ON,
                (byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND));
    }

    /**
     * The length byte is payload.length cast to byte, so the device sees the true length only for
     * payloads under 256 bytes.
     */
    private static byte[] bleCommand(byte command, byte... payload) {
        byte[] datas = new byte[3 + payload.length];
        datas[0] = BLE_HEAD;
        datas[1] = command;
        datas[2] = (byte) payload.length;
        System.arraycopy(payload, 0, datas, 3, payload.length);
        return datas;
    }

    /**
     * Size 7 covers the head, the type, the 4 length bytes and the checksum. Only the lowest
     * length byte (index 5) is written; bytes 2 to 4 stay zero from array creation, so the length
     * is right only below 256. Payload ints are truncated to bytes.
     */
    private static byte[] spFrame(int type, int... payload) {
        byte[] datas = new byte[7 + payload.length];
        datas[0] = SP_HEAD;
        datas[1] = (byte) type;
        datas[5] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            datas[6 + i] = (byte) payload[i];
        }
        // This must run last. getCheckSum skips the final byte, which is still 0 here, so the sum
        // covers exactly the head, type, length and payload.
        datas[datas.length - 1] = DataProgress.getCheckSum(datas);
        return datas;
    }
}
