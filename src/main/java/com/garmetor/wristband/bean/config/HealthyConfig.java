/*
 * Keeps an enable flag and a daily minute window in five bytes: byte 0 is the flag, bytes 1-2 the
 * start and 3-4 the end, as big-endian minutes from midnight in 0..1439. Getters fall back to the
 * whole day for out-of-range values, and the constructors write back a window whose start is not
 * after its end, while later setter calls are stored as given.
 */
package com.garmetor.wristband.bean.config;

import android.support.annotation.Nullable;

public class HealthyConfig extends BytesConfig {

    private static final int DEFAULT_START = 0;
    private static final int DEFAULT_END = 24 * 60 - 1;
    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 24 * 60 - 1;

    public HealthyConfig() {
        super();
        normalize();
    }

    public HealthyConfig(byte[] bytes) {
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
        // A reversed window collapses to one minute at its end: start 1200 and end 600 become 600
        // to 600.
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
        // Defaults span the whole day, 00:00 to 23:59.
        setStart(DEFAULT_START);
        setEnd(DEFAULT_END);
    }

    public boolean isEnable() {
        // Only the exact value 1 counts as enabled; 2 reads as disabled.
        return values[0] == 1;
    }

    @Override
    int limitLength() {
        return 5;
    }

    public void setEnable(boolean enable) {
        values[0] = (byte) (enable ? 1 : 0);
    }

    public void setEnd(int minute) {
        // Stored big-endian: 1439 becomes bytes 0x05 and 0x9F.
        values[3] = (byte) ((minute >> 8) & 0xFF);
        values[4] = (byte) (minute & 0xFF);
    }

    public void setStart(int minute) {
        values[1] = (byte) ((minute >> 8) & 0xFF);
        values[2] = (byte) (minute & 0xFF);
    }
}
