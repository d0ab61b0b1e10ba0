/*
 * Stores a repeating reminder in nine bytes: byte 0 is the enable flag, bytes 1-2 the interval,
 * 3-4 the start and 5-6 the end, each a big-endian minute count, and bytes 7-8 are not touched
 * here. Getters substitute defaults for values outside their windows, and both constructors call
 * normalize so the array itself then holds the corrected values.
 */
package com.garmetor.wristband.bean.config;

import android.support.annotation.Nullable;

public class DrinkWaterConfig extends BytesConfig {

    /**
     * Start must lie between 04:00 and 12:00 and end between 12:00 and 23:59, counted in minutes
     * from midnight.
     */
    private static final int MIN_START = 4 * 60;
    private static final int MAX_START = 12 * 60;
    private static final int MIN_END = 12 * 60;
    private static final int MAX_END = 24 * 60 - 1;

    private static final int DEFAULT_START = 8 * 60;
    private static final int DEFAULT_END = 21 * 60;

    public DrinkWaterConfig() {
        super();
        normalize();
    }

    public DrinkWaterConfig(byte[] bytes) {
        super(bytes);
        normalize();
    }

    private void normalize() {
        // Writes each getter's corrected value back, so right after construction getBytes carries
        // an in-range interval, start and end.
        setInterval(getInterval());
        setStart(getStart());
        setEnd(getEnd());
    }

    public int getEnd() {
        int end = (values[5] & 0xFF) << 8 | (values[6] & 0xFF);
        if (end < MIN_END || end > MAX_END) {
            return DEFAULT_END;
        } else {
            return end;
        }
    }

    public int getInterval() {
        int interval = (values[1] & 0xFF) << 8 | (values[2] & 0xFF);
        // Outside 30..180 the interval resets to 30; inside, 95 becomes 90 and 180 stays 180.
        if (interval < 30 || interval > 180) {
            interval = 30;
        }
        //按30的倍数取整
        interval = interval / 30 * 30;
        return interval;
    }

    public int getStart() {
        int start = (values[3] & 0xFF) << 8 | (values[4] & 0xFF);
        if (start < MIN_START || start > MAX_START) {
            return DEFAULT_START;
        } else {
            return start;
        }
    }

    @Override
    protected void initDefault(@Nullable byte[] bytes) {
        // Only the enable byte is salvaged from wrong-length input: a single byte of 1 gives
        // enabled, 30 minutes, 08:00 to 21:00.
        if (bytes != null && bytes.length >= 1) {
            setEnable(bytes[0] == 1);
        }
        setInterval(30);
        setStart(DEFAULT_START);
        setEnd(DEFAULT_END);
    }

    public boolean isEnable() {
        // Any positive byte counts as enabled; bytes 0x80 and above are negative and read as
        // disabled.
        return values[0] > 0;
    }

    @Override
    int limitLength() {
        return 9;
    }

    public void setEnable(boolean enable) {
        values[0] = (byte) (enable ? 1 : 0);
    }

    public void setEnd(int minute) {
        // No range check here; an out-of-window end is corrected only when read back through
        // getEnd.
        values[5] = (byte) ((minute >> 8) & 0xFF);
        values[6] = (byte) (minute & 0xFF);
    }

    public void setInterval(int minute) {
        values[1] = (byte) ((minute >> 8) & 0xFF);
        values[2] = (byte) (minute & 0xFF);
    }

    public void setStart(int minute) {
        values[3] = (byte) ((minute >> 8) & 0xFF);
        values[4] = (byte) (minute & 0xFF);
    }
}
