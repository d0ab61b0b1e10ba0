/*
 * Stores two flags and a daily minute window in five bytes: byte 0 is a bit field with enable in
 * bit 0 and do-not-disturb in bit 1, and bytes 1-2 and 3-4 hold start and end as big-endian
 * minutes from midnight. Getters fall back to 08:00 and 21:00 for values outside 0..1439, and both
 * constructors run normalize so the stored window is in range with start not after end.
 */
package com.garmetor.wristband.bean.config;

import android.support.annotation.Nullable;

import com.garmetor.wristband.util.BitUtils;

public class SedentaryConfig extends BytesConfig {

    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 24 * 60 - 1;

    //第一个字节的标记位
    private static final int ENABLE_FLAG = 1 << 0;
    private static final int DONT_DISTURB_FLAG = 1 << 1;
    private static final int DEFAULT_START = 8 * 60;
    private static final int DEFAULT_END = 21 * 60;

    public SedentaryConfig() {
        super();
        normalize();
    }

    public SedentaryConfig(byte[] bytes) {
        super(bytes);
        normalize();
    }

    private void normalize() {
        int start = getStart();
        int end = getEnd();
        if (start < MIN_MINUTE || start > MAX_MINUTE) {
            start = DEFAULT_START;
        }
        if (end < MIN_MINUTE || end > MAX_MINUTE) {
            end = DEFAULT_END;
        }
        // For example, start 22:00 (1320) and end 21:00 (1260) become 1260 to 1260.
        if (start > end) {
            start = end;
        }
        setStart(start);
        setEnd(end);
    }

    public int getEnd() {
        int end = (values[3] & 0xFF) << 8 | (values[4] & 0xFF);
        if (end < MIN_MINUTE || end > MAX_MINUTE) {
            return DEFAULT_END;
        } else {
            return end;
        }
    }

    public int getStart() {
        int start = (values[1] & 0xFF) << 8 | (values[2] & 0xFF);
        if (start < MIN_MINUTE || start > MAX_MINUTE) {
            return DEFAULT_START;
        } else {
            return start;
        }
    }

    @Override
    protected void initDefault(@Nullable byte[] bytes) {
        setStart(DEFAULT_START);
        // The constructor's normalize then rechecks these and keeps them, since 480 is below 1260.
        setEnd(DEFAULT_END);
    }

    public boolean isDontDisturbEnable() {
        // Masking to 0..255 first keeps the test on the right bit even when the byte is negative.
        return BitUtils.hasFlag(values[0] & 0xFF, DONT_DISTURB_FLAG);
    }

    public boolean isEnable() {
        return BitUtils.hasFlag(values[0] & 0xFF, ENABLE_FLAG);
    }

    @Override
    int limitLength() {
        return 5;
    }

    public void setDontDisturbEnable(boolean enable) {
        // Read-modify-write leaves the other flag bit as it was, so changing do-not-disturb does
        // not touch enable.
        int flag = values[0] & 0xFF;
        if (enable) {
            values[0] = (byte) BitUtils.addFlag(flag, DONT_DISTURB_FLAG);
        } else {
            values[0] = (byte) BitUtils.removeFlag(flag, DONT_DISTURB_FLAG);
        }
    }

    public void setEnable(boolean enable) {
        int flag = values[0] & 0xFF;
        if (enable) {
            values[0] = (byte) BitUtils.addFlag(flag, ENABLE_FLAG);
        } else {
            values[0] = (byte) BitUtils.removeFlag(flag, ENABLE_FLAG);
        }
    }

    public void setEnd(int minute) {
        values[3] = (byte) ((minute >> 8) & 0xFF);
        values[4] = (byte) (minute & 0xFF);
    }

    public void setStart(int minute) {
        // Only the low sixteen bits are kept; 1440 stores as 0x05A0 but reads back as 08:00
        // because it is out of range.
        values[1] = (byte) ((minute >> 8) & 0xFF);
        values[2] = (byte) (minute & 0xFF);
    }

}
