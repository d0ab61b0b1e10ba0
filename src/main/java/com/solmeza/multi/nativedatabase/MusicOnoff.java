/*
 * Holds a single boolean switch under the key dId; MusicOnoffDao stores it in the MUSIC_ONOFF
 * table as an integer.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 音乐控制开关
 */
public class MusicOnoff {
    public long dId;
    public boolean onOff;

    public MusicOnoff() {
    }

    public MusicOnoff(long dId, boolean onOff) {
        this.dId = dId;
        this.onOff = onOff;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public boolean getOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }
}
