/*
 * Builds command frames for the device and checks received frames with CRC-8. A frame holds a
 * function byte, a length byte counting payload plus CRC, the payload, and a CRC over everything
 * before it.
 */
package com.wellarix.ble;

public class BleCommUtil {
    public static final byte ANSWER = (byte) 0x00;
    /**
     * Bit 7 of the function byte; validData rejects frames that have it set.
     */
    public static final char NO_ANSWER = (char) 0x80;

    /**
     * 组装读指令
     *
     * @param fun 功能字
     * @return byte[] 组装好的读指令
     */
    public static byte[] compriseReadCmd(final byte fun) {
        byte[] readCmd = new byte[3];
        readCmd[0] = fun;
        readCmd[1] = 0x01;
        // The CRC covers only the function and length bytes.
        readCmd[2] = CRC.calcCrc8(readCmd, 0, readCmd.length - 1);

        return readCmd;
    }

    /**
     * 组装写指令
     * @param fun 功能字
     * @param arg 参数
     * @return 指令
     */
    public static byte[] compriseWriteCmd(final byte fun, final byte[] arg) {
        byte[] writeCmd = new byte[arg.length + 3];
        writeCmd[0] = fun;
        // Length counts the arguments plus the CRC byte: two arguments give 3 and a five-byte
        // command.
        writeCmd[1] = (byte) ((arg.length + 1) & 0xFF);
        int i = 0;
        for (i = 0; i < arg.length; i++) {
            writeCmd[i + 2] = arg[i];
        }

        writeCmd[writeCmd.length - 1] = CRC.calcCrc8(writeCmd, 0, writeCmd.length - 1);

        return writeCmd;
    }

    /**
     * 反转数据
     * @param data 数据帧
     * @return 反转后的数据
     */
    public static byte[] reverseData(byte[] data) {
        if (data == null || data.length < 2 || data[1] < 1 || data[1] >= data.length) {
            return new byte[0];
        }
        byte[] newData = new byte[data[1] - 1];

        int len = newData.length;
        for (byte i = 0; i < len; i++) {
            // Copies payload bytes data[len + 1] down to data[2]: [f, 3, a, b, crc] gives [b, a].
            newData[i] = data[len + 1 - i];
        }
        return newData;
    }

    // 有效性判断
    public static boolean validData(byte[] data) {
        if (data == null || data.length == 0)
            return false;
        if (data.length < 2 || data[1] < 0 || data[1] + 1 >= data.length)
            return false;
        // calcCrc8 runs over the first data[1] + 1 bytes and must equal the byte after them; a
        // start reply with length 11 checks bytes 0–11 against data[12].
        if (((CRC.calcCrc8(data, 0, data[1] + 1) == data[data[1] + 1])
                && (data[0] & NO_ANSWER) == 0)) {
            return true;
        } else
            return false;
    }

    // 检查crc
    public static boolean checkCrc(byte[] data) {
        if (data == null || data.length == 0)
            return false;
        String hex = ByteUtil.bytes2HexString(data);
        int markerIndex = hex.indexOf("5AA5");
        // Only a marker at an even hex index lies on a byte boundary.
        while (markerIndex >= 0 && markerIndex % 2 != 0) {
            markerIndex = hex.indexOf("5AA5", markerIndex + 1);
        }
        // Covers the data through both marker bytes, with the CRC byte next: a marker at byte 10
        // gives 12 bytes checked against data[12].
        int crcLength = markerIndex / 2 + 2;
        if (crcLength >= data.length)
            return false;
        byte[] dataCrc = new byte[crcLength];
        for (int i = 0; i < dataCrc.length; i++) {
            dataCrc[i] = data[i];
        }
        if (CRC.calcCrc8(dataCrc, 0, dataCrc.length) == data[dataCrc.length])
            return true;
        else
            return false;

    }
}
