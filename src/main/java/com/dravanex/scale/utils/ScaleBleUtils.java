/*
 * Classifies BLE scan results from their raw advertisement bytes: whether they come from a known
 * scale, which category, the internal model and whether the screen is on. Each public method
 * fetches the record bytes again and first tests for the full 31-byte scale layout through
 * isScaleRecord. Only checkScaleType then falls back to the manufacturer ID at bytes 2–3 to
 * recognise the two other kinds.
 */
package com.dravanex.scale.utils;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.constant.BroadcastConst;

/**
 * 识别秤的广播。
 * <p>
 * 体脂秤（蓝牙秤、广播秤、WiFi秤）的广播以 02 01 06 | 06 09 + 5字节名字 开头，之后是厂商数据
 * （长度 0x14，类型 0xFF）：[12..13] 内部型号（低字节在前），[14..19] MAC，[20] 标志
 * （bit0 测量完成，bit1-2 单位，bit7 亮屏），[21..22] 体重，[23..24] 阻抗（低字节在前），
 * [25] 蓝牙版本，[26] 秤版本，[27] 秤的类别，[29..30] 测量序号，共31字节。
 * OKOK 广播秤（类别122）和厨房秤（类别123）的广播以厂商数据开头，厂商ID为 AA75 / 7A5F。
 */
public class ScaleBleUtils {

    private static String hex(byte[] data, int from, int to) {
        StringBuilder sb = new StringBuilder();
        // Stops at the end of the array, so a short array gives a shorter string and no exception.
        for (int i = from; i < to && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    private static boolean isScaleRecord(byte[] data) {
        // The 31-byte minimum keeps the fixed offsets, up to 30, in range; the first five bytes,
        // as hex, must equal the expected prefix.
        return data != null && data.length >= 31 && hex(data, 0, 5).equals(BroadcastConst.MANUFACTURER_DATA_PREFIX);
    }

    public static boolean isQNScale(ScanResult result) {
        byte[] data = result.getScanRecord().getBytes();
        // A non-zero type is not enough for the shorter formats: records under 17 bytes are
        // rejected.
        return checkScaleType(result) != 0 && (isScaleRecord(data) || data.length >= 17);
    }

    /** 秤的类别，不是秤时为0 */
    public static int checkScaleType(ScanResult result) {
        byte[] data = result.getScanRecord().getBytes();
        if (isScaleRecord(data)) {
            return data[27] & 0xFF;
        }
        if (data != null && data.length >= 4) {
            String manufacturer = hex(data, 2, 4);
            if (manufacturer.equals(BroadcastConst.OKOK_MANUFACTURER_DATA_PREFIX)) {
                return 122;
            }
            if (manufacturer.equals(BroadcastConst.FOODFIET_MANUFACTURER_DATA_PREFIX)) {
                return 123;
            }
        }
        return 0;
    }

    /** 内部型号，4位十六进制；广播中没有型号时为 "0000" */
    public static String decodeInternalModel(ScanResult result) {
        byte[] data = result.getScanRecord().getBytes();
        if (isScaleRecord(data)) {
            // The model is stored low byte first, so byte 12 = 0x34 and byte 13 = 0x12 read as
            // "1234".
            return hex(data, 13, 14) + hex(data, 12, 13);
        }
        return "0000";
    }

    /** 秤是否亮屏（只有体脂秤的广播带这个标志） */
    public static boolean isScreenOn(ScanResult result) {
        byte[] data = result.getScanRecord().getBytes();
        // Records without the full scale layout carry no flag and count as screen on; for the
        // others, bit 7 of byte 20 decides.
        return !isScaleRecord(data) || (data[20] & 0x80) != 0;
    }
}
