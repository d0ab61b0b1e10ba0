/*
 * Keeps the first 32 bytes of a wristband reply as its version record. newInstance copies exactly
 * LENGTH bytes and ignores any that follow, so the same array can also feed WristbandConfig. Each
 * feature check reads bytes 28 to 31 as one big-endian int and tests a single bit.
 */
package com.garmetor.wristband.bean;

import com.garmetor.wristband.util.BitUtils;
import com.garmetor.wristband.util.ByteParser;

/**
 * 手环版本，32字节：0-27为硬件、固件信息，28-31为功能标志位（大端）
 */
public class WristbandVersion implements BytesEnabled {

    public static final int LENGTH = 32;

    private static final int FLAG_BLOOD_PRESSURE = 1 << 2;
    private static final int FLAG_LANGUAGE_SETTING = 1 << 5;

    private byte[] bytes;

    private WristbandVersion() {
    }

    /**
     * @return null when the data is shorter than {@link #LENGTH}
     */
    public static WristbandVersion newInstance(byte[] data) {
        if (data == null || data.length < LENGTH) {
            return null;
        }
        WristbandVersion version = new WristbandVersion();
        version.bytes = new byte[LENGTH];
        // Only the first LENGTH bytes are copied, so the object never shares the caller's array.
        System.arraycopy(data, 0, version.bytes, 0, LENGTH);
        return version;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * 64位十六进制字符串，即固件升级服务器的hardwareInfo
     */
    public String getVersion() {
        return ByteParser.toHexString(bytes);
    }

    public boolean isBloodPressureEnable() {
        // If bytes 28-31 are 00 00 00 24, they give 0x24, which has bit 2 (4) and bit 5 (32) set,
        // so both feature checks return true.
        return BitUtils.hasFlag(ByteParser.bytesToInt(bytes, 28, 4, true), FLAG_BLOOD_PRESSURE);
    }

    public boolean isLanguageSettingEnable() {
        return BitUtils.hasFlag(ByteParser.bytesToInt(bytes, 28, 4, true), FLAG_LANGUAGE_SETTING);
    }
}
