/*
 * Holds one public on/off flag, also writable through setOnOff.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 一键求救开关
 */
public class OneKeySos {
    public boolean onOff;

    public OneKeySos() {
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }
}
