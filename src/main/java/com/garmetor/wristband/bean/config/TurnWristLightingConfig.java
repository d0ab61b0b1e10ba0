/*
 * Keeps an enable flag and a daily minute window in nine bytes: byte 0 is the flag, bytes 1-2 the
 * start and 3-4 the end as big-endian minutes, and bytes 5-8 are never read or written here.
 * Out-of-range start or end reads back as the whole-day default, and the constructors write back a
 * window whose start is not after its end.
 */
package com.garmetor.wristband.bean.config;

import android.support.annotation.Nullable;

public class TurnWristLightingConfig extends BytesConfig {

    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 24 * 60 - 1;

    private static final int DEFAULT_START = 0;
    private static final int DEFAULT_END = 24 * 60 - 1;

    public TurnWristLightingConfig() {
        super();
        normalize();
    }

    public TurnWristLightingConfig(byte[] bytes) {
        super(bytes);
        normalize();
    }

    private void normalize() {
        // There is no separate range check here, because getStart and getEnd already replace
        // invalid values with 0 and 1439.
        int start = getStart();
        int end = getEnd();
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
        setEnd(DEFAULT_END);
    }

    public boolean isEnable() {
        // Only the exact value 1 counts as enabled.
        return values[0] == 1;
    }

    @Override
    protected int limitLength() {
        // A correct-length input keeps bytes 5-8 as given, while a wrong-length one gets them
        // zeroed.
        return 9;
    }

    public void setEnable(boolean enable) {
        values[0] = (byte) (enable ? 1 : 0);
    }

    public void setEnd(int minute) {
        values[3] = (byte) ((minute >> 8) & 0xFF);
        values[4] = (byte) (minute & 0xFF);
    }

    public void setStart(int minute) {
        values[1] = (byte) ((minute >> 8) & 0xFF);
        values[2] = (byte) (minute & 0xFF);
    }
}
