/*
 * Builds read commands for a BLE device's bulk records and reassembles its replies into
 * timestamped temperature (T1) and sleep samples. doWithRcvData takes every received frame: a
 * start reply sets the announced record count, start time and interval and selects which stream
 * later frames belong to. parsePartT1 or parsePartSleep then copies numbered 0xFF frames into a
 * 450-byte package buffer, checks its CRC and appends it to mAllData. After a stream ends, parseT1
 * and parseSleep decode the stored packages, and write2File exports both lists and clears all
 * state. All state is static and the frame counter is shared by both streams, so they must be read
 * one after the other, not interleaved.
 */
package com.wellarix.ble;

import com.wellarix.entity.DeviceBigData;
import com.wellarix.entity.TStartFrame;
import com.wellarix.utils.POIUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BleBigDataUtil {

    /**
     * Function bytes that request the next chunk of each record stream through compriseReadCmd.
     */
    public static final byte FUN_TEMPERATURE1 = (byte) 0x10;
    public static final byte FUN_TEMPERATURE2 = (byte) 0x11;
    public static final byte FUN_STEP         = (byte) 0x12;
    public static final byte FUN_SLEEP        = (byte) 0x13;

    /**
     * First byte of a start request and of the matching start reply; doWithRcvData recognises only
     * the T1 and sleep replies by this byte.
     */
    public static final byte START_R_TEMPERATURE1 = (byte) 0x30;
    public static final byte START_R_TEMPERATURE2 = (byte) 0x31;
    public static final byte START_R_STEP         = (byte) 0x32;
    public static final byte START_R_SLEEP        = (byte) 0x33;

    /**
     * Top two bits of a sleep record's high byte; parseSleepFrame gives state 1 only when both
     * bits are set, as in NON_SLEEP.
     */
    public static final byte SLEEP = (byte)0x00;
    public static final byte NON_SLEEP = (byte)0xC0;

    /**
     * Merged records built by matchData, one per index shared by the T1 and sleep lists.
     */
    private static List<DeviceBigData> mProcessFrame = new ArrayList<DeviceBigData>();

    /**
     * Filled by parseTFrame and parseSleepFrame, exported by write2File and emptied by clearVar.
     */
    private static List<TData> mT1 = new ArrayList<TData>(); // 采样数据队列
    private static List<SleepData> mSleep = new ArrayList<SleepData>(); // 采样数据队列

    /**
     * Selects the parser for continuation frames; with TypeNull doWithRcvData returns null for
     * them.
     */
    private enum mDataType { TypeT1, TypeSleep, TypeNull };

    public static BigDataInfo mT1Data = new BigDataInfo();
    public static BigDataInfo mSleepData = new BigDataInfo();

    /**
     * Starts as T1, so continuation frames that arrive before any start reply go to parsePartT1.
     */
    private static mDataType mPkgType = mDataType.TypeT1;
    /**
     * Sequence number expected for the current frame within a package, counted from 1; reset to 0
     * whenever a package completes or fails.
     */
    private static int mPartPkgFrameSn = 0;

    public static class TData {
        public String dateTime;
        public String temperature = null;
    }

    public static class SleepData {
        public String dateTime;
        public int sleepState;
        public int moveTimes;
    }

    /**
     * Reception and decoding state for one stream, held in mT1Data or mSleepData.
     */
    public static class BigDataInfo {
        public BigDataInfo() {
        }

        public TStartFrame mStartFrame = new TStartFrame();
        /**
         * Records counted so far while frames arrive; the end of a stream leaves it at 0, and the
         * decoder then reuses it as the insertion index into the record list.
         */
        int mDataNumber = 0;
        /**
         * Timestamp in milliseconds of the last decoded record; set to the start time by the start
         * reply and advanced one interval per record.
         */
        long mTime = 0;

        /**
         * Completed packages in order, each a whole 450-byte buffer that passed checkCrc.
         */
        ArrayList<byte[]> mAllData = new ArrayList<byte[]>();
        /**
         * Package being assembled from up to 25 frames of 18 payload bytes each (25 × 18 = 450);
         * null until a start reply announces records.
         */
        byte[] mPartData;
    }

    // 读取T1启动指令
    public static byte[] rStartReadT1Cmd() {
        // Each builder returns a three-byte frame: function byte, length 1, then the CRC-8 of the
        // first two bytes.
        return BleCommUtil.compriseReadCmd(START_R_TEMPERATURE1);
    }

    // 读取T1指令
    public static byte[] rReadT1Cmd() {
        return BleCommUtil.compriseReadCmd(FUN_TEMPERATURE1);
    }

    // 重读T1指令
    public static byte[] reReadT1Cmd() {
        return BleCommUtil.compriseReadCmd((byte) 0x90);
    }

    // 读取T2启动指令
    public static byte[] rStartReadT2Cmd() {
        return BleCommUtil.compriseReadCmd(START_R_TEMPERATURE2);
    }

    // 读取T2指令
    public static byte[] rReadT2Cmd() {
        return BleCommUtil.compriseReadCmd(FUN_TEMPERATURE2);
    }

    // 读取Step启动指令
    public static byte[] rStartReadStepCmd() {
        return BleCommUtil.compriseReadCmd(START_R_STEP);
    }
    // 读取Step指令
    public static byte[] rStepCmd() {
        return BleCommUtil.compriseReadCmd(FUN_STEP);
    }
    // 读取Sleep启动指令
    public static byte[] rStartReadSleepCmd() {
        return BleCommUtil.compriseReadCmd(START_R_SLEEP);
    }
    // 读取Sleep指令
    public static byte[] rSleepCmd() {
        return BleCommUtil.compriseReadCmd(FUN_SLEEP);
    }
    // 重读Sleep指令
    public static byte[] reReadSleepCmd() {
        return BleCommUtil.compriseReadCmd((byte) 0x93);
    }


    public static String parseRBatteryLevel(byte[] value) {
        // Reverses the payload that sits between the length byte and the last byte and returns it
        // as hex text; reverseData gives an empty array for a malformed frame.
        return ByteUtil.bytes2HexString(BleCommUtil.reverseData(value));
    }

    // T1与Sleep的数据条数均不为0时返回true
    public static boolean isDataNumberZero() {
        // Reads the counts stored by the latest start replies, which clearVar sets back to 0.
        if ( mT1Data.mStartFrame.getDataNumber() != 0 && mSleepData.mStartFrame.getDataNumber() != 0) {
            return true;
        }
        return false;
    }

    // 清空变量
    public static void clearVar() {
        // Resets counters, buffers, start frames and all three lists for both streams; mPkgType
        // and mPartPkgFrameSn keep their values.
        mT1Data.mDataNumber = 0;
        mT1Data.mTime = 0;
        mT1Data.mAllData.clear();
        mT1Data.mPartData = null;
        mT1Data.mStartFrame.setAdoptInterval(0);
        mT1Data.mStartFrame.setDataNumber(0);
        mT1Data.mStartFrame.setPkgNumber(0);
        mT1Data.mStartFrame.setStartTime(0);
        mSleepData.mDataNumber = 0;
        mSleepData.mTime = 0;
        mSleepData.mAllData.clear();
        mSleepData.mPartData = null;
        mSleepData.mStartFrame.setAdoptInterval(0);
        mSleepData.mStartFrame.setDataNumber(0);
        mSleepData.mStartFrame.setPkgNumber(0);
        mSleepData.mStartFrame.setStartTime(0);
        mT1.clear();
        mSleep.clear();
        mProcessFrame.clear();
    }

    // 写入文件
    public static void write2File(String account) {
        // Both file names use the T1 start time, read before clearVar at the end resets it; call
        // after parseT1 and parseSleep, since the lists are exported as they stand.
        long start = System.currentTimeMillis();
        POIUtil.createExcelT(mT1 , "T" + account + DateUtil.second2Date(mT1Data.mStartFrame.getStartTime()));
        POIUtil.createExcelSleep(mSleep , "S" + account + DateUtil.second2Date(mT1Data.mStartFrame.getStartTime()));
        clearVar();
        long end = System.currentTimeMillis();
        System.out.println("写入文件时间：" + (end - start));
    }

    /**
     * 接收数据后进行解析
     */
    public static void parseT1() {
        // Meant for after end_t1_frame, when mDataNumber is back at 0 so records are inserted from
        // index 0.
        parseTFrame(mT1Data, mT1);
    }

    public static void parseSleep() {
        long start = System.currentTimeMillis();
        parseSleepFrame(mSleepData, mSleep);
        long end = System.currentTimeMillis();
        System.out.println("解析Sleep时间：" + (end - start));
    }

    private static void parseTFrame(BigDataInfo smd, List<TData> sam) {
        if (smd == null)
            return;

        // No records announced means nothing to decode.
        if (smd.mStartFrame.getDataNumber() == 0 ) {
            return;
        }

        byte[] timeByte = new byte[2];
        int interval = smd.mStartFrame.getAdoptInterval(); // 时间间隔
        TData temp;

        DecimalFormat df= new DecimalFormat("######0.00");
        // Each package is read as 2-byte little-endian records, byte j low and j+1 high. The inner
        // scan stops at the bytes 5A A5, so the marker, CRC and leftover buffer bytes are never
        // decoded, and the outer loop moves on to the next package.
        for(int i = 0; i < smd.mAllData.size(); i++) {
            for (int j = 0; j < smd.mAllData.get(i).length; j +=2) {
                timeByte[0] = smd.mAllData.get(i)[j + 1];
                timeByte[1] = smd.mAllData.get(i)[j];
                if (timeByte[0] == (byte)0xA5 && timeByte[1] == 0x5A) {
                    break;
                }
                // Raw value in hundredths: bytes 0x2C 0x0E give hex 0E2C = 3628, formatted as
                // 36.28.
                double temperature = (double)Integer.parseInt(ByteUtil.bytes2HexString(timeByte), 16)/100;
                temp = new TData();
                temp.temperature = df.format(temperature);
                // Time advances before it is formatted, so the first record is stamped one
                // interval after the start: an interval of 60 gives start + 60000 ms.
                smd.mTime += interval * 1000;
                temp.dateTime = DateUtil.second2Date(smd.mTime);
                // add throws IndexOutOfBoundsException if mDataNumber exceeds the list size, so
                // the counter must be 0 when the list is empty.
                sam.add(smd.mDataNumber, temp);
                smd.mDataNumber++;
            }
        }
    }

    private static void parseSleepFrame(BigDataInfo smd, List<SleepData> sam) {
        if (smd == null)
            return;

        if (smd.mStartFrame.getDataNumber() == 0 ) {
            return;
        }

        byte[] timeByte = new byte[2];
        int interval = smd.mStartFrame.getAdoptInterval(); // 时间间隔
        SleepData temp;

        // Same record walk and 5A A5 stop as parseTFrame.
        for(int i = 0; i < smd.mAllData.size(); i++) {
            for (int j = 0; j < smd.mAllData.get(i).length; j +=2) {
                timeByte[0] = smd.mAllData.get(i)[j + 1];
                timeByte[1] = smd.mAllData.get(i)[j];
                if (timeByte[0] == (byte)0xA5 && timeByte[1] == 0x5A) {
                    break;
                }

                temp = new SleepData();
                // 判断sleep state
                if ((timeByte[0] & ~0x3f) == NON_SLEEP) {
                    temp.sleepState = 1;
                } else {
                    temp.sleepState = 0;
                }
                // 判断活动次数
                timeByte[0] &= 0x3F;
                timeByte[0] &= 0x3F;
                // The 6 remaining bits and the low byte form a 14-bit count, packed high byte
                // first: record bytes 0x05 0xC1 give 0x0105 = 261.
                byte[] moveBytes = new byte[4];
                moveBytes[0] = 0;
                moveBytes[1] = 0;
                moveBytes[2] = timeByte[0];
                moveBytes[3] = timeByte[1];
                temp.moveTimes = ByteUtil.byteArrayToInt(moveBytes);

                smd.mTime += interval * 1000;
                temp.dateTime = DateUtil.second2Date(smd.mTime);
                sam.add(smd.mDataNumber, temp);
                smd.mDataNumber++;
            }
        }
    }

    private static void parseStepFrame(BigDataInfo smd, List<SleepData> sam) {

    }

    /**
     * Pairs T1 and sleep records by position up to the shorter list; each timestamp comes from the
     * T1 record.
     */
    private static void matchData() {
        int length1 = mT1.size();
        int length2 = mSleep.size();
        int length = (length1 > length2) ? length2 : length1;
        DeviceBigData temp;
        for (int i = 0; i < length; i++) {
            temp = new DeviceBigData();
            temp.setDateTime(mT1.get(i).dateTime);
            temp.setT1(mT1.get(i).temperature);
            temp.setSleepState(mSleep.get(i).sleepState);
            temp.setMoveTimes(mSleep.get(i).moveTimes);
            mProcessFrame.add(i, temp);
        }
    }

    // 计算pkg数量
    private static int getPkgNumber(int sum) {
        // Ceiling of sum / 223 with a minimum of 1: 0 and 223 give 1, 224 gives 2, and 500 gives 2
        // + 1 = 3 because 500 % 223 = 54.
        int n = sum / 223;
        if (n == 0)
            return 1;
        else {
            if ((sum % 223) == 0)
                return 1 * n;
            else
                return n + 1;
        }
    }

    /**
     * start frame===============================================
     * 长度 = byte1 (须为11)
     * 开始时间 = [byte2][byte3][byte4][byte5] * 1000 // 毫秒
     * 数据采样时间间隔 = [byte6][byte7] // s
     * 总数据条数 = [byte8][byte9][byte10][byte11]
     */
    private static TStartFrame parseStartFrame(byte[] data) {
        System.out.println("parseStartFrame, data=" + ByteUtil.bytes2HexString(data));
        TStartFrame frame = new TStartFrame();
        byte[] timeByte = new byte[4];

        // Needs byte 1 equal to 11 and more than 11 bytes; each field is little-endian and is
        // copied high byte first into timeByte.
        if (data.length > 11 && data[1] == 11) {
            timeByte[0] = data[5];
            timeByte[1] = data[4];
            timeByte[2] = data[3];
            timeByte[3] = data[2];
            // Seconds become milliseconds in long arithmetic: bytes 10 00 00 00 at data[2..5] give
            // 16 s, i.e. 16000.
            frame.setStartTime(ByteUtil.byteArrayToInt(timeByte) * 1000L);

            timeByte = new byte[2];
            timeByte[0] = data[7];
            timeByte[1] = data[6];
            // Decoded through hex text: bytes 3C 00 give 003C = 60.
            frame.setAdoptInterval(Integer.parseInt(ByteUtil.bytes2HexString(timeByte), 16));

            // 总数据条数
            timeByte = new byte[4];
            timeByte[0] = data[11];
            timeByte[1] = data[10];
            timeByte[2] = data[9];
            timeByte[3] = data[8];
            int sum = ByteUtil.byteArrayToInt(timeByte);
            frame.setDataNumber(sum);

            // With no records, the package count keeps the value TStartFrame starts with.
            if (sum != 0) {
                // 计算pkg number
                frame.setPkgNumber(getPkgNumber(sum));
            }
        } else {
            // doWithRcvData turns a null into an empty start frame and an error result.
            return null;
        }

        System.out.println("startTime = " + DateUtil.second2Date(frame.getStartTime()) + "interval = " + frame.getAdoptInterval() + "sumNum = " + frame.getDataNumber() + "pkgNum = " + frame.getPkgNumber());
        return frame;
    }



    /**
     * Copies a frame's payload, from index 2 after the 0xFF header and sequence number, to offset
     * (sn − 1) × 18: frame 3 lands at 36–53 and frame 25 at 432–449. Bytes past the buffer end are
     * dropped, and nothing is copied before a buffer exists.
     */
    private static void savePartData(BigDataInfo smd, byte[] data) {
        if (smd.mPartData == null)
            return;
        int j = 0;
        int base = (mPartPkgFrameSn - 1) * 18;
        for (int i = 2; i < data.length; i++) {
            if (base + j < 0 || base + j >= smd.mPartData.length)
                break;
            smd.mPartData[base + j] = data[i];
            j++;
        }
    }

    private static void resetPartPkgVar(BigDataInfo smd) {
        mPartPkgFrameSn = 0;
    }

    /**
     * Drops every package of the stream and restarts counting; mStartFrame and mTime are kept.
     */
    private static void resetAllDataVar(BigDataInfo smd) {
        smd.mDataNumber = 0;
        smd.mAllData.clear();
        resetPartPkgVar(smd);
    }

    /**
     * 解析中间数据帧
     * @param data
     * @param smd
     * @return
     */
    private static String parsePartT1(byte[] data, BigDataInfo smd) {
        String hex = ByteUtil.bytes2HexString(data);
        String ret;

        // Advanced before the check, so each call expects the next number; a frame must start with
        // 0xFF and carry that number in byte 1.
        mPartPkgFrameSn++;
        if (data.length > 1 && mPartPkgFrameSn == data[1] && data[0] == (byte) 0xFF) {
            // The 5A A5 marker closes a package. Its hex index / 4 counts the 2-byte pairs before
            // it, minus one for the header pair: a marker at hex index 20 means 5 pairs and 4
            // records.
            if (hex.contains("5AA5")) {
                smd.mDataNumber += (hex.indexOf("5AA5") / 4 - 1);
                // Fewer records than announced: only a full 25-frame package may close here.
                if (smd.mDataNumber < smd.mStartFrame.getDataNumber()) {
                    if (mPartPkgFrameSn == 25) {
                        savePartData(smd, data);
                        if (BleCommUtil.checkCrc(smd.mPartData)) {
                            // The index comes from the running count and must not exceed the
                            // number of packages already stored.
                            smd.mAllData.add(getPkgNumber(smd.mDataNumber) - 1, smd.mPartData);
                            ret = "process_t1_frame";
                            // A fresh buffer for the next package, since the filled one is now
                            // held by mAllData.
                            mT1Data.mPartData = new byte[450];
                            System.out.println("--- T1 part over ---");
                        } else {
                            ret = "error_part_t1";
                            // 数据条数-数据条数量, FF包不验证crc
                            smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                            System.out.println("--- T1  part crc error --- ");
                        }
                        resetPartPkgVar(smd);
                    } else {
                        // A short package that is already the last expected one means records went
                        // missing, so the whole stream is dropped; otherwise only this package is
                        // rolled back.
                        if (getPkgNumber(smd.mDataNumber) == smd.mStartFrame.getPkgNumber()) {
                            ret = "error_t1_frame";
                            resetAllDataVar(smd); // 数据丢失，丢弃全部数据
                            System.out.println("--- T1 data lost ---");
                        } else {
                            ret = "error_part_t1";
                            // 数据条数-数据条数量, FF包不验证crc
                            smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                            resetPartPkgVar(smd);
                            System.out.println("--- T1 part lost --- ");
                        }
                    }
                } else if (smd.mDataNumber == smd.mStartFrame.getDataNumber()){
                    savePartData(smd, data);
                    if (BleCommUtil.checkCrc(smd.mPartData)) {
                        smd.mAllData.add(getPkgNumber(smd.mDataNumber) - 1, smd.mPartData);
                        ret = "end_t1_frame";
                        // Zeroed so parseTFrame can reuse it as an insertion index from 0.
                        smd.mDataNumber = 0;
                        System.out.println("--- T1 end ---");
                    } else {
                        ret = "error_part_t1";
                        // 数据条数-数据条数量, FF包不验证crc
                        smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                        System.out.println("--- T1 last part crc error --- ");
                    }
                    resetPartPkgVar(smd);
                } else {
                    // More records than announced: all data is dropped.
                    ret = "error_t1_frame";
                    resetAllDataVar(smd);
                    System.out.println("--- T1 data more ---");
                }
            } else {
                // 不含5AA5则为正确的中间数据
                savePartData(smd, data);
                // A frame without the marker carries 9 records in its 18 payload bytes.
                smd.mDataNumber += (9);
                ret = "part_t1_frame";
            }
        } else {
            ret = "error_part_t1";
            // 数据条数-数据条数量, FF包不验证crc
            smd.mDataNumber -= ((mPartPkgFrameSn - 1) * 9);
            resetPartPkgVar(smd);
            System.out.println("--- T1 sn error --- ");
        }

        System.out.println("--- T1 mPartPkgFrameSn = " + mPartPkgFrameSn + " - sum = " + smd.mDataNumber + " ---");
        return ret;
    }

    /**
     * Same frame rules, counts and rollbacks as parsePartT1, applied to the sleep stream and
     * returning sleep result strings.
     */
    private static String parsePartSleep(byte[] data, BigDataInfo smd) {
        String hex = ByteUtil.bytes2HexString(data);
        String ret;

        mPartPkgFrameSn++;
        if (data.length > 1 && mPartPkgFrameSn == data[1] && data[0] == (byte) 0xFF) {
            if (hex.contains("5AA5")) {
                smd.mDataNumber += (hex.indexOf("5AA5") / 4 - 1);
                if (smd.mDataNumber < smd.mStartFrame.getDataNumber()) {
                    if (mPartPkgFrameSn == 25) {
                        savePartData(smd, data);
                        if (BleCommUtil.checkCrc(smd.mPartData)) {
                            smd.mAllData.add(getPkgNumber(smd.mDataNumber) - 1, smd.mPartData);
                            ret = "process_sleep_frame";
                            mSleepData.mPartData = new byte[450];
                            resetPartPkgVar(smd);
                            System.out.println("--- Sleep part over ---");
                        } else {
                            ret = "error_part_sleep";
                            // 数据条数-数据条数量, FF包不验证crc
                            smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                            resetPartPkgVar(smd);
                            System.out.println("--- Sleep part crc error --- ");
                        }
                    } else {
                        if (getPkgNumber(smd.mDataNumber) == smd.mStartFrame.getPkgNumber()) {
                            ret = "error_sleep_frame";
                            resetAllDataVar(smd); // 数据丢失，丢弃全部数据
                            System.out.println("--- Sleep data lost ---");
                        } else {
                            ret = "error_part_sleep";
                            // 数据条数-数据条数量, FF包不验证crc
                            smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                            resetPartPkgVar(smd);
                            System.out.println("--- Sleep part lost --- ");
                        }
                    }
                } else if (smd.mDataNumber == smd.mStartFrame.getDataNumber()){
                    savePartData(smd, data);
                    if (BleCommUtil.checkCrc(smd.mPartData)) {
                        smd.mAllData.add(getPkgNumber(smd.mDataNumber) - 1, smd.mPartData);
                        ret = "end_sleep_frame";
                        smd.mDataNumber = 0;
                        resetPartPkgVar(smd);
                        System.out.println("--- Sleep end ---");
                    } else {
                        ret = "error_part_sleep";
                        // 数据条数-数据条数量, FF包不验证crc
                        smd.mDataNumber -= (((mPartPkgFrameSn - 1) * 9 + (hex.indexOf("5AA5") / 4 - 1)));
                        resetPartPkgVar(smd);
                        System.out.println("--- Sleep last part crc error --- ");
                    }
                } else {
                    ret = "error_sleep_frame";
                    resetAllDataVar(smd);
                    System.out.println("--- Sleep data more ---");
                }
            } else {
                // 不含5AA5则为正确的中间数据
                savePartData(smd, data);
                smd.mDataNumber += (9);
                ret = "part_sleep_frame";
            }
        } else {
            ret = "error_part_sleep";
            // 数据条数-数据条数量, FF包不验证crc
            smd.mDataNumber -= ((mPartPkgFrameSn - 1) * 9);
            resetPartPkgVar(smd);
            System.out.println("--- Sleep sn error --- ");
        }

        System.out.println("--- Sleep mPartPkgFrameSn = " + mPartPkgFrameSn + " - sum = " + smd.mDataNumber + " ---");
        return ret;
    }


    /**
     * 解析大数据
     * @param data
     * @return
     */
    public static String doWithRcvData(byte[] data) {
        // The result string tells the caller what happened: start, part, process (package done),
        // end, or error for a package or a whole stream.
        String ret = null;

        if (data.length == 0)
            return null;

        // Start replies must pass validData (CRC and answer bit) before they are parsed.
        if (data[0] == START_R_TEMPERATURE1) { // 温度数据启动返回帧
            if (BleCommUtil.validData(data)) {
                TStartFrame frame = parseStartFrame(data);
                // A bad layout replaces the previous start frame with an empty one.
                mT1Data.mStartFrame = (frame != null) ? frame : new TStartFrame();
                if (frame != null) {
                    if (mT1Data.mStartFrame.getDataNumber() != 0) {
                        ret = "start_t1_frame";
                        // Timestamps begin at the announced time, later frames are routed to this
                        // stream and a fresh 450-byte buffer is ready.
                        mT1Data.mTime = mT1Data.mStartFrame.getStartTime();
                        mPkgType = mDataType.TypeT1;
                        mT1Data.mPartData = new byte[450];
                    } else {
                        // Nothing to transfer, so the stream ends at once.
                        ret = "end_t1_frame";
                    }
                } else
                    ret = "error_t1_frame";
            } else {
                ret = "error_t1_frame";
            }
        } else if (data[0] == START_R_SLEEP) { // 睡眠启动返回帧
            if (BleCommUtil.validData(data)) {
                TStartFrame frame = parseStartFrame(data);
                mSleepData.mStartFrame = (frame != null) ? frame : new TStartFrame();
                if (frame != null) {
                    if (mSleepData.mStartFrame.getDataNumber() != 0) {
                        ret = "start_sleep_frame";
                        mSleepData.mTime = mSleepData.mStartFrame.getStartTime();
                        mPkgType = mDataType.TypeSleep;
                        mSleepData.mPartData = new byte[450];
                    } else {
                        ret = "end_sleep_frame";
                    }
                } else
                    ret = "error_sleep_frame";
            } else {
                ret = "error_t1_frame";
            }
        } else {
            // Any other first byte is a continuation frame for the stream chosen by the last start
            // reply that announced records.
            if (mPkgType == mDataType.TypeT1) {
                ret = parsePartT1(data, mT1Data);
            } else if (mPkgType == mDataType.TypeSleep) {
                ret = parsePartSleep(data, mSleepData);
            }
        }

        return ret;
    }
}
