/*
 * Raise-wrist screen setting for the device: an on/off code and a display time in seconds.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 抬腕亮屏开关和亮屏秒数；onOff 0xAA 为开，0x55 为关
 */
public class UpHandGestrue {
    public int onOff;
    public int showSecond;

    public UpHandGestrue() {
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff ? 0xAA : 0x55;
    }

    public void setShowSecond(int showSecond) {
        this.showSecond = showSecond;
    }
}
