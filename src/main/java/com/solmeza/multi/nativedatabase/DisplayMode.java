/*
 * Screen orientation setting for one device, stored as an int mode keyed by dId.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 屏幕显示方向
 */
public class DisplayMode {
    public long dId;
    public int mode;

    public DisplayMode() {
    }

    /**
     * Sets both fields and does not check the range of mode.
     */
    public DisplayMode(long dId, int mode) {
        this.dId = dId;
        this.mode = mode;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
