/*
 * Decodes the manufacturer bytes of a scale advertisement into one of three record types. The type
 * is picked by which parser the caller invokes, not by anything in the bytes. Each parser turns
 * single bytes into 8-character binary strings and pulls flags out by character position through
 * getSubFlagValueAtIndex. It reads multi-byte numbers with readUnSignedValueFromByteArray after
 * placing the later advertisement byte first. The parsers keep no state between calls and each
 * returns a fresh record. The V2 and V3 layouts share bytes 0 to 5 and take the MAC from bytes 10
 * to 15, while V3 gives bytes 6 to 9 a second meaning depending on a mode bit.
 */
package com.zalsarel.lib.core.scan.parser;

import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV3;

import java.util.Arrays;

public class ScanUtils {

    /**
     * Reads the shortest layout: display byte, scale byte, weight, impedance and MAC. Bytes 0 to 5
     * are read by index, so an array under six bytes throws ArrayIndexOutOfBoundsException.
     * Arrays.copyOfRange pads missing MAC bytes with zeros.
     */
    public static DTOScaleManafactureV1 parserMOManufacturerFromAdvertisement(byte[] advertisement) {
        DTOScaleManafactureV1 entity = new DTOScaleManafactureV1();
        /************ 解析显示标识字段 *************/
        // 解析显示字节
        byte[] displayByteBuffer = new byte[]{advertisement[0]};
        // Keeps the raw byte next to the flags decoded from it.
        entity.setDisplayByte(advertisement[0]);
        int displayByteValue = readUnSignedValueFromByteArray(displayByteBuffer);
        // & binds tighter than |. Masking with 0xFF drops sign extension, and OR-ing 0x100 forces
        // nine digits, so after substring the result is always eight characters with leading zeros
        // kept. For 0x05 this gives "100000101" and then "00000101". Character 0 is the most
        // significant bit, so index 7 is bit value 0x01.
        String displayByteBinaryString = Integer.toBinaryString(displayByteValue & 0xFF | 0x100).substring(1);
        // 解析显示标识
        // 显示复位标识位于第5位
        entity.setDspFlag(getSubFlagValueAtIndex(displayByteBinaryString, 5));
        // 显示时间标识位于第6位
        entity.setTimeFlag(getSubFlagValueAtIndex(displayByteBinaryString, 6));
        // 显示Wi-Fi标识位于第7位
        entity.setWifiFlag(getSubFlagValueAtIndex(displayByteBinaryString, 7));

        /************ 解析秤测量标识字段 *************/
        // 解析秤字节
        byte[] scaleByteBuffer = new byte[]{advertisement[1]};
        entity.setScaleByte(advertisement[1]);
        int scaleByteValue = readUnSignedValueFromByteArray(scaleByteBuffer);
        String scaleByteBinaryString = Integer.toBinaryString(scaleByteValue & 0xFF | 0x100).substring(1);
        // 解析秤测量标识
        // 秤的测量数据模式位于第2、3位
        entity.setScaleModeFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 2, 3));
        // 秤的状态标志位于第4、5位
        entity.setStatusFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 4, 5));
        // 秤的设备标志位于第6、7位
        entity.setDeviceFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 6, 7));

        /*****************    体重值    *******************/
        // 体重值
        byte[] weightByteBuffer = new byte[]{
                advertisement[3], advertisement[2]};
        // Byte 3 is placed first so that it becomes the high byte. With advertisement[2]=0x10 and
        // advertisement[3]=0x27 the result is 0x2710, which is 10000.
        entity.setWeight(readUnSignedValueFromByteArray(weightByteBuffer));

        /*****************    阻抗值    ******************/
        // 阻抗值
        byte[] impendanceByteBuffer = new byte[]{
                advertisement[5], advertisement[4]};
        entity.setImpedance(readUnSignedValueFromByteArray(impendanceByteBuffer));

        /*****************    MAC ADDRESS    ******************/
        entity.setMac(BinaryUtil.byteArrayToHexString(Arrays.copyOfRange(advertisement, 6, 12)));

        return entity;
    }

    /**
     * @see DTOScaleManafactureV2
     */
    public static DTOScaleManafactureV2 parserManufacturerFromAdvertisement(byte[] advertisement) {
        // Indexes up to 9 are read directly, so the array needs at least ten bytes. Flag positions
        // here run from character 7 (bit 0x01) down to character 0 (bit 0x80).
        DTOScaleManafactureV2 entity = new DTOScaleManafactureV2();
        /************ 解析显示标识字段 *************/
        // 解析显示字节
        byte[] displayByteBuffer = new byte[]{advertisement[0]};
        int displayByteValue = readUnSignedValueFromByteArray(displayByteBuffer);
        // Same 8-character padding as in the V1 parser, so every index from 0 to 7 is present.
        String displayByteBinaryString = Integer.toBinaryString(displayByteValue & 0xFF | 0x100).substring(1);
        // 解析显示标识
        // 显示固件升级标志占2个标志位
        entity.setDisplayUpgradeFlag(getSubFlagValueAtIndex(displayByteBinaryString, 0, 1));
        // 显示重置标志占3个标志位
        entity.setDisplayFreshFlag(getSubFlagValueAtIndex(displayByteBinaryString, 2, 3, 4));
        // 显示Wi-Fi 配置标志占3个标志位
        entity.setDisplayWifiFlag(getSubFlagValueAtIndex(displayByteBinaryString, 5, 6, 7));

        /************ 解析秤测量标识字段 *************/
        // 解析秤字节
        byte[] scaleByteBuffer = new byte[]{advertisement[1]};
        int scaleByteValue = readUnSignedValueFromByteArray(scaleByteBuffer);
        // Seven flags share this one string, and together they cover all eight characters.
        String scaleByteBinaryString = Integer.toBinaryString(scaleByteValue & 0xFF | 0x100).substring(1);
        // 解析秤测量标识
        // 秤配对标志占1个标志位
        entity.setScalePairFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 7));
        // 秤连接标志占1个标志位
        entity.setScaleConnectFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 6));
        // 秤记录标志占1个标志位
        entity.setScaleRecordFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 5));
        // 秤称重标志占1个标志位
        entity.setScaleWeightFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 4));
        // 秤测量模式占2个标志位
        entity.setScaleModeFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 2, 3));
        // 秤测量锁定占1个标志位
        entity.setScaleLockedFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 1));
        // 秤阻抗标志占1个标志位
        entity.setScaleImpedianceFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 0));

        /*****************    体重值    *******************/
        // 体重值
        byte[] weightByteBuffer = new byte[]{advertisement[3], advertisement[2]};
        entity.setWeight(readUnSignedValueFromByteArray(weightByteBuffer));

        // 阻抗值
        byte[] impendanceByteBuffer = new byte[]{advertisement[5], advertisement[4]};
        entity.setImpedance(readUnSignedValueFromByteArray(impendanceByteBuffer));
        /*****************    电池和充电模式   *******************/
        byte[] powerByteBuffer = new byte[]{
                advertisement[7], advertisement[6]};
        // Power is bytes 6 and 7 with byte 7 as the high byte, read the same way as weight.
        entity.setScalePower(readUnSignedValueFromByteArray(powerByteBuffer));


        // 充电状态字节
        byte[] reservedByteBuffer = new byte[]{advertisement[8]};
        // Keeps the charge byte as "0x" text for the debug output before its bits are split out
        // below.
        entity.scaleChargeStatus = "0x" + BinaryUtil.byteArrayToHexString(reservedByteBuffer);
        int scaleReservedByteValue = readUnSignedValueFromByteArray(reservedByteBuffer);
        String scaleReservedByteBinaryString = Integer.toBinaryString(scaleReservedByteValue & 0xFF | 0x100).substring(1);
        // 解析秤测量标识
        // 秤的充电进度标识位于第4位
        entity.setScaleChargeProgress(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 4));
        // 秤的充电器标识位于第5位
        entity.setScaleChargerPluged(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 5));
        // 秤的充电状态位于第6、7位
        entity.setScaleChargeState(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 6, 7));
        // advertisement[9] is stored as is, without decoding.
        entity.setReservedByte(advertisement[9]);
        /*****************    MAC ADDRESS   *******************/
        entity.setMac(BinaryUtil.byteArrayToHexString(Arrays.copyOfRange(advertisement, 10, 16)));

        return entity;
    }

    /**
     * @see DTOScaleManafactureV3
     */
    public static DTOScaleManafactureV3 parserM2ManufacturerFromAdvertisement(byte[] advertisement) {
        // Reads bytes 0 to 4 as the V2 parser does. Byte 5 then carries both the impedance's high
        // bits and a mode bit, and that bit decides what bytes 6 to 9 mean.
        DTOScaleManafactureV3 entity = new DTOScaleManafactureV3();
        /************ 解析显示标识字段 *************/
        // 解析显示字节
        byte[] displayByteBuffer = new byte[]{advertisement[0]};
        int displayByteValue = readUnSignedValueFromByteArray(displayByteBuffer);
        String displayByteBinaryString = Integer.toBinaryString(displayByteValue & 0xFF | 0x100).substring(1);
        // 解析显示标识
        // Wi-Fi固件升级标志占2个标志位
        entity.setScaleWifiUpgradeFlag(getSubFlagValueAtIndex(displayByteBinaryString, 0, 1));
        // 蓝牙固件升级标志占3个标志位
        entity.setScaleBleUpgradeFlag(getSubFlagValueAtIndex(displayByteBinaryString, 2, 3, 4));
        // Wi-Fi 配置标志占3个标志位
        entity.setScaleWifiConfigFlag(getSubFlagValueAtIndex(displayByteBinaryString, 5, 6, 7));

        /************ 解析秤测量标识字段 *************/
        // 解析秤字节
        byte[] scaleByteBuffer = new byte[]{advertisement[1]};
        int scaleByteValue = readUnSignedValueFromByteArray(scaleByteBuffer);
        String scaleByteBinaryString = Integer.toBinaryString(scaleByteValue & 0xFF | 0x100).substring(1);
        // 解析秤测量标识
        // 秤配对标志占1个标志位
        entity.setScalePairFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 7));
        // 秤连接标志占1个标志位
        entity.setScaleConnectFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 6));
        // 秤记录标志占1个标志位
        entity.setScaleRecordFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 5));
        // 秤称重标志占1个标志位
        entity.setScaleWeightFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 4));
        // 秤测量模式占2个标志位
        entity.setScaleModeFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 2, 3));
        // 秤测量锁定占1个标志位
        entity.setScaleLockedFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 1));
        // 秤阻抗标志占1个标志位
        entity.setScaleImpedianceFlag(getSubFlagValueAtIndex(scaleByteBinaryString, 0));

        /*****************    体重值    *******************/
        // 体重值
        byte[] weightByteBuffer = new byte[]{advertisement[3], advertisement[2]};
        entity.setWeight(readUnSignedValueFromByteArray(weightByteBuffer));

        // 阻抗值，最高位为模式标识
        byte[] impendanceByteBuffer = new byte[]{advertisement[5], advertisement[4]};
        // Impedance is the 16-bit value of bytes 5 and 4 with its top bit cleared. For example,
        // 0x8123 gives 0x0123, which is 291.
        entity.setImpedance(readUnSignedValueFromByteArray(impendanceByteBuffer) & 0x7FFF);
        /*****************    模式标识    *******************/
        // 秤模式标识 0为普通体重模式，1为wechat模式
        byte[] modeFlagByteBuffer = new byte[]{advertisement[5]};
        int modeFlagByteValue = readUnSignedValueFromByteArray(modeFlagByteBuffer);
        String modeFlagByteBinaryString = Integer.toBinaryString(modeFlagByteValue & 0xFF | 0x100).substring(1);
        // 当前是否为wechat模式
        int modeFlagValue = getSubFlagValueAtIndex(modeFlagByteBinaryString, 0);
        entity.setWechatMode(modeFlagValue == 1);

        // In mode 0 the power and charge fields are set and the body-fat and BMI fields are not.
        // In mode 1 the reverse holds, so whichever group is skipped keeps the record's default
        // values.
        if (modeFlagValue == 0) {
            /*****************    体重模式下的电池和充电模式   *******************/
            byte[] powerByteBuffer = new byte[]{advertisement[7], advertisement[6]};
            entity.setScalePower(readUnSignedValueFromByteArray(powerByteBuffer));

            // 充电状态字节
            byte[] reservedByteBuffer = new byte[]{advertisement[8]};
            // Set only in mode 0; in mode 1 byte 8 is part of the BMI instead.
            entity.scaleChargeStatus = "0x" + BinaryUtil.byteArrayToHexString(reservedByteBuffer);

            // 秤测量标识
            int scaleReservedByteValue = readUnSignedValueFromByteArray(reservedByteBuffer);
            String scaleReservedByteBinaryString = Integer.toBinaryString(scaleReservedByteValue & 0xFF | 0x100).substring(1);
            // 秤的充电进度标识位于第4位
            entity.setScaleChargeProgress(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 4));
            // 秤的充电器标识位于第5位
            entity.setScaleChargerPluged(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 5));
            // 秤的充电状态位于第6、7位
            entity.setScaleChargeState(getSubFlagValueAtIndex(scaleReservedByteBinaryString, 6, 7));
            entity.setReservedByte(advertisement[9]);

        } else {
            /*****************    wechat模式下的体脂率和BMI值   *******************/
            byte[] bfpByteBuffer = new byte[]{advertisement[7], advertisement[6]};
            entity.setBfpForWechat(readUnSignedValueFromByteArray(bfpByteBuffer));

            // BMI takes bytes 8 and 9, the positions that the charge byte and the reserved byte
            // use in mode 0.
            byte[] bmiByteBuffer = new byte[]{advertisement[9], advertisement[8]};
            entity.setBmiForWechat(readUnSignedValueFromByteArray(bmiByteBuffer));
        }

        /*****************    MAC ADDRESS   *******************/
        entity.setMac(BinaryUtil.byteArrayToHexString(Arrays.copyOfRange(advertisement, 10, 16)));

        return entity;
    }


    /**
     * 根据index的位置，读取二进制表示秤标识的字符串中的秤标识数值
     *
     * @param binaryString 二进制表示秤标识的字符串
     * @param index        读取秤标识的位置
     * @return 秤标识数值
     */
    public static Integer getSubFlagValueAtIndex(String binaryString, int... index) {
        // Each index picks one character of the string, in the order given, so passing 3, 2
        // reverses the two bits. The joined characters are then parsed in base 16, not base 2. For
        // two characters, "10" gives 16 and "11" gives 17, so the possible values are 0, 1, 16 and
        // 17. Three characters give 0, 1, 16, 17, 256, 257, 272 or 273. An index outside the
        // string throws StringIndexOutOfBoundsException, and passing no index leaves an empty
        // string that Integer.valueOf rejects.
        StringBuilder binary = new StringBuilder();
        for (int i = 0; i < index.length; i++) {
            binary.append(Character.toString(binaryString.charAt(index[i])));
        }
        // 将取出的字符串按16进制解析
        return Integer.valueOf(binary.toString(), 16);
    }

    /**
     * 将byte转为 int
     */
    public static int readUnSignedValueFromByteArray(byte[] b) {
        // Parses BinaryUtil's text for the array in base 16, so the array order sets significance.
        // The parsers put the later advertisement byte first so that it becomes the high part of
        // the value.
        return Integer.valueOf(BinaryUtil.byteArrayToHexString(b), 16);
    }

    /**
     * 将byte转为 sint
     */
    private static byte readSignedValueFromByteArray(byte[] b) {
        // Takes the unsigned value and keeps only its low 8 bits as a signed byte, so 0xFF gives
        // -1 and 0x80 gives -128.
        return Integer.valueOf(readUnSignedValueFromByteArray(b)).byteValue();
    }

    public static byte[] reverseByte(byte[] src) {
        // Returns a new array in reverse order and leaves src unchanged. An empty array gives an
        // empty result.
        byte[] newbs = new byte[src.length];
        for (int i = 0; i < newbs.length; i++) {
            newbs[i] = src[newbs.length - i - 1];
        }
        return newbs;
    }
}
