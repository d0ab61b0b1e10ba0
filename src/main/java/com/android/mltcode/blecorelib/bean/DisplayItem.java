/*
 * One band screen: its content mode, an on/off switch, a visibility flag and a position index,
 * with defaults TIME, ON and visible.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

/**
 * 手环上的一个显示界面
 */
public class DisplayItem {
    /**
     * packDisplay sends each ordinal, so the order of these constants is part of the protocol.
     */
    public enum DisplayMode {
        TIME, STEP, DISTANCE, CALORIE, HEART_RATE, SLEEP
    }

    private DisplayMode displayMode = DisplayMode.TIME;
    private SwithMode enabled = SwithMode.ON;
    private boolean display = true;
    private int index;

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public SwithMode getEnabled() {
        return enabled;
    }

    public boolean isDisplay() {
        return display;
    }

    public int getIndex() {
        return index;
    }
}
