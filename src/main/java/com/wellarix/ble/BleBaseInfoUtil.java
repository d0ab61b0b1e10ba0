/*
 * Builds command frames that read or write a BLE device's basic settings, and turns the device's
 * reply frames into display strings. Outgoing frames come from BleCommUtil, with one function code
 * per setting chosen by the r…Cmd and w…Cmd helpers. Each incoming frame goes to doWithRcvData,
 * which first checks it with BleCommUtil.validData and then dispatches on its first byte to a
 * private parser. Read replies become hex text, a number with a unit or a date string. Write
 * replies become a status string from doWithWrite, which keeps one static count of consecutive
 * failures shared by every write kind.
 */
package com.wellarix.ble;

import java.text.DecimalFormat;

public class BleBaseInfoUtil {

    public final static byte W_BASE_INFO = 0x40;

    /**
     * Read function codes; doWithRcvData matches the first byte of a reply against them to pick
     * the parser.
     */
    public final static byte FUN_SN = 0x00;
    public final static byte FUN_DEVICE_VERSION = 0x01;
    public final static byte FUN_HARDWARE_VERSION = 0x02;
    public final static byte FUN_MANUFACTURE_DATE = 0x03;

    public final static byte FUN_DEVICE_STATUS = 0x04;
    public final static byte FUN_DEVICE_TIME = 0x05;
    public final static byte FUN_T1_ADOPT_INTERVAL = 0x06;
    public final static byte FUN_CALIBRATE_TEMPERATURE1 = 0x07;
    public final static byte FUN_SLEEP_THRESHOLD = 0x08;
    public final static byte FUN_RT_TEMPERATURE1 = 0x09;
    public final static byte FUN_BATTERY_LEVEL = 0x0B;
    public final static byte FUN_SLEEP_ADOPT_INTERVAL = 0x0D;
    public final static byte FUN_STEP_ADOPT_INTERVAL = 0x0E;

    /**
     * Write codes are the matching read code plus 0x40 (0x05 becomes 0x45, 0x0D becomes 0x4D), so
     * read replies and write acknowledgements fall into separate switch cases.
     */
    public final static byte W_DEVICE_TIME = 0x45;
    public final static byte W_T1_ADOPT_INTERVAL = 0x46;
    public final static byte W_CALIBRATE_TEMPERATURE1 = 0x47;
    public final static byte W_SLEEP_THRESHOLD = 0x48;
    public final static byte W_SLEEP_ADOPT_INTERVAL = 0x4D;
    public final static byte W_STEP_ADOPT_INTERVAL = 0x4E;

    /**
     * Counts consecutive failed write acknowledgements across all six write kinds, so a failed
     * time write followed by a failed interval write counts as two.
     */
    private static int mIsarahSetTimes = 0;

    /**
     * Each write builder passes the caller's payload bytes to BleCommUtil with its write code;
     * this class does not check their length or range.
     */
    public static byte[] wTimeCmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_DEVICE_TIME, rawData);
    }

    public static byte[] wT1AdoptIntervalCmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_T1_ADOPT_INTERVAL, rawData);
    }

    public static byte[] wSleepAdoptIntervalCmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_SLEEP_ADOPT_INTERVAL, rawData);
    }

    public static byte[] wStepAdoptIntervalCmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_STEP_ADOPT_INTERVAL, rawData);
    }

    public static byte[] wCalibrateT1Cmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_CALIBRATE_TEMPERATURE1, rawData);
    }

    public static byte[] wSleepThresholdCmd(byte[] rawData) {
        return BleCommUtil.compriseWriteCmd(W_SLEEP_THRESHOLD, rawData);
    }

    /**
     * Read builders send only a function code, with no payload.
     */
    public static byte[] rSnCmd() {
        return BleCommUtil.compriseReadCmd(FUN_SN);
    }

    public static byte[] rDeviceVersionCmd() {
        return BleCommUtil.compriseReadCmd(FUN_DEVICE_VERSION);
    }

    public static byte[] rHardwareVersionCmd() {
        return BleCommUtil.compriseReadCmd(FUN_HARDWARE_VERSION);
    }

    public static byte[] rManufatureDateCmd() {
        return BleCommUtil.compriseReadCmd(FUN_MANUFACTURE_DATE);
    }

    public static byte[] rDeviceStatusCmd() {
        return BleCommUtil.compriseReadCmd(FUN_DEVICE_STATUS);
    }

    public static byte[] rDeviceTimeCmd() {
        return BleCommUtil.compriseReadCmd(FUN_DEVICE_TIME);
    }

    public static byte[] rT1AdoptIntervalCmd() {
        return BleCommUtil.compriseReadCmd(FUN_T1_ADOPT_INTERVAL);
    }

    public static byte[] rSleepAdoptIntervalCmd() {
        return BleCommUtil.compriseReadCmd(FUN_SLEEP_ADOPT_INTERVAL);
    }

    public static byte[] rStepAdoptIntervalCmd() {
        return BleCommUtil.compriseReadCmd(FUN_STEP_ADOPT_INTERVAL);
    }

    public static byte[] rCalibrateT1Cmd() {
        return BleCommUtil.compriseReadCmd(FUN_CALIBRATE_TEMPERATURE1);
    }

    public static byte[] rSleepThresholdCmd() {
        return BleCommUtil.compriseReadCmd(FUN_SLEEP_THRESHOLD);
    }

    public static byte[] rRtTemperature1Cmd() {
        return BleCommUtil.compriseReadCmd(FUN_RT_TEMPERATURE1);
    }

    public static byte[] rBatteryLevelCmd() {
        return BleCommUtil.compriseReadCmd(FUN_BATTERY_LEVEL);
    }

    /**
     * The serial number is returned as hex text of the byte-reversed frame, with no numeric
     * conversion.
     */
    private static String parseSn(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseDeviceV(byte[] data) {
        // data[1] is taken as a length that counts one byte beyond the value, so data[1] = 5
        // copies four bytes, data[2] to data[5], into the float decoder.
        int valueSize = data[1] - 1;
        byte[] valueBytes = new byte[valueSize];
        for (int index = 0; index < valueSize; index++) {
            valueBytes[index] = data[2 + index];
        }

        return Float.toString(ByteUtil.byte2float(valueBytes, 0));
    }

    private static String parseHardwareV(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseManufactureDate(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseDeviceStatus(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRDeviceTime(byte[] data) {
        // Bytes 2 to 5 are copied in reverse order, so the last byte received comes first in the
        // integer.
        byte[] time = {data[5],data[4],data[3],data[2]};
        // The reply holds seconds; multiplying by 1000L turns the product into a long, so large
        // second counts do not overflow int before becoming milliseconds.
        return DateUtil.second2Date(ByteUtil.byteArrayToInt(time) * 1000L);
    }

    /**
     * Interval and calibration replies are left as hex text of the reversed frame, like the serial
     * number.
     */
    private static String parseRT1AdoptInterval(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRSleepAdoptInterval(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRStepAdoptInterval(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRCalibrateT1(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRCalibrateT2(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        return ByteUtil.bytes2HexString(newData);
    }

    private static String parseRRtTemperature1(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        String realVal = ByteUtil.bytes2HexString(newData);
        // The hex text is read as an unsigned base-16 number and scaled by 100: hex 0A2B gives
        // 2603, then 26.03. Hex text longer than eight digits, or above 7FFFFFFF, makes
        // Integer.parseInt throw NumberFormatException.
        int idecVal = Integer.parseInt(realVal, 16);
        double temp = idecVal / 100.0;
        // The pattern always prints at least one integer digit and exactly two decimals, so 0.5
        // shows as 0.50℃.
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(temp) + "℃";
    }

    private static String parseRRtTemperature2(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        String realVal = ByteUtil.bytes2HexString(newData);
        int idecVal = Integer.parseInt(realVal, 16);
        double temp = idecVal / 100.0;
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(temp) + "℃";
    }

    private static String parseRBatteryLevel(byte[] data) {
        byte[] newData = BleCommUtil.reverseData(data);
        String realVal =  ByteUtil.bytes2HexString(newData);
        // The battery value is used unscaled: hex 64 gives 100, shown as 100%.
        int idecVal = Integer.parseInt(realVal, 16);
        return String.valueOf(idecVal) + "%";
    }

    private static String parseRSleepThreshold(byte[] data) {
        // Bytes 2 to 5 are swapped within each pair while the pairs keep their order: A B C D
        // becomes B A D C.
        byte[] newData = new byte[4];
        newData[0]=data[3];
        newData[1]=data[2];
        newData[2]=data[5];
        newData[3]=data[4];
        return ByteUtil.bytes2HexString(newData);
    }

    private static String doWithWrite(byte[] data) {
        String rtnVal;
        // Only a reply whose second byte is 0x02 and third byte is 0x00 counts as a failure; any
        // other content is reported as success. Reading data[2] means a frame shorter than three
        // bytes throws ArrayIndexOutOfBoundsException.
        if (data[1] == 0x02
                && data[2] == 0x00) {
            rtnVal = "isarahSetFailed";
            //重试三次，第四次连续失败时返回isarahWriteError。
            mIsarahSetTimes++;
            // Failures one to three return isarahSetFailed; the fourth returns isarahWriteError
            // and resets the count, so a fifth failure starts again at one.
            if(mIsarahSetTimes>=4){
                mIsarahSetTimes=0;
                rtnVal = "isarahWriteError";
            }

        } else {
            rtnVal = "isarahSetSucceed";
            // Any success clears the count, so only unbroken runs of failures reach the error
            // result.
            mIsarahSetTimes=0;
        }

        return rtnVal;
    }

    /**
     * All six write parsers share doWithWrite, and with it the same failure counter.
     */
    private static String parseWDeviceTime(byte[] data) {
        return doWithWrite(data);
    }

    private static String parseWT1AdoptInterval(byte[] data) {
        return doWithWrite(data);
    }

    private static String parseWSleepAdoptInterval(byte[] data) {
        return doWithWrite(data);
    }

    private static String parseWStepAdoptInterval(byte[] data) {
        return doWithWrite(data);
    }

    private static String parseWCalibrateT1(byte[] data) {
        return doWithWrite(data);
    }

    private static String parseWSleepThreshold(byte[] data) {
        return doWithWrite(data);
    }

    public static String doWithRcvData(byte[] data) {
        // An empty frame gives null instead of a status string; a null array would throw
        // NullPointerException here.
        if (data.length == 0) {
            return null;
        }

        String rtnValue;
        // Frames that BleCommUtil.validData rejects never reach a parser and produce the fixed
        // error text.
        if (BleCommUtil.validData(data)) {
            // data[0] is the function code echoed by the device; read and write codes are byte
            // constants, so they compare directly with the signed byte.
            switch (data[0]) {
            case FUN_SN:
                rtnValue = parseSn(data);
                break;

            case FUN_DEVICE_VERSION:
                rtnValue = parseDeviceV(data);
                break;

            case FUN_HARDWARE_VERSION:
                rtnValue = parseHardwareV(data);
                break;

            case FUN_MANUFACTURE_DATE:
                rtnValue = parseManufactureDate(data);
                break;

            case FUN_DEVICE_STATUS:
                rtnValue = parseDeviceStatus(data);
                break;

            case FUN_DEVICE_TIME:
                rtnValue = parseRDeviceTime(data);
                break;

            case FUN_T1_ADOPT_INTERVAL:
                rtnValue = parseRT1AdoptInterval(data);
                break;

            case FUN_CALIBRATE_TEMPERATURE1:
                rtnValue = parseRCalibrateT1(data);
                break;

            case FUN_SLEEP_THRESHOLD:
                rtnValue = parseRSleepThreshold(data);
                break;

            case FUN_RT_TEMPERATURE1:
                rtnValue = parseRRtTemperature1(data);
                break;

            case FUN_BATTERY_LEVEL:
                rtnValue = parseRBatteryLevel(data);
                break;

            case FUN_SLEEP_ADOPT_INTERVAL:
                rtnValue = parseRSleepAdoptInterval(data);
                break;

            case FUN_STEP_ADOPT_INTERVAL:
                rtnValue = parseRStepAdoptInterval(data);
                break;

            case W_DEVICE_TIME:
                rtnValue = parseWDeviceTime(data);
                break;

            case W_T1_ADOPT_INTERVAL:
                rtnValue = parseWT1AdoptInterval(data);
                break;

            case W_SLEEP_ADOPT_INTERVAL:
                rtnValue = parseWSleepAdoptInterval(data);
                break;

            case W_STEP_ADOPT_INTERVAL:
                rtnValue = parseWStepAdoptInterval(data);
                break;

            case W_CALIBRATE_TEMPERATURE1:
                rtnValue = parseWCalibrateT1(data);
                break;

            case W_SLEEP_THRESHOLD:
                rtnValue = parseWSleepThreshold(data);
                break;

            // Unknown codes give a fixed text instead of null, so callers must compare strings to
            // spot them.
            default:
                rtnValue = "Rcv Invalid data...";
                break;
            }
        } else {
            rtnValue = "Rtd crc error.";
        }

        return rtnValue;
    }
}
