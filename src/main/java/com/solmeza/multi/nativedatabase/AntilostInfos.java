/*
 * Holds the anti-loss settings of one device, keyed by dId, as plain int fields with getters and
 * setters. It has three constructors: an empty one, an id-only one that leaves every setting at 0,
 * and one that sets every field in declared order.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 防丢设置
 */
public class AntilostInfos {
    public long dId;
    public int mode;
    public int rss;
    public int anti_delay;
    public int battStatus;
    /**
     * Stored as an int rather than a boolean, like the other settings.
     */
    public int is_disconnect_anti;
    public int anti_disconnect_delay;
    public int repetitions;

    public AntilostInfos() {
    }

    /**
     * Leaves every setting at 0, so a caller can fill in fields through the setters afterwards.
     */
    public AntilostInfos(long dId) {
        this.dId = dId;
    }

    /**
     * Arguments follow field order; swapping two int arguments still compiles but stores the
     * values in the wrong fields.
     */
    public AntilostInfos(long dId, int mode, int rss, int anti_delay, int battStatus, int is_disconnect_anti, int anti_disconnect_delay, int repetitions) {
        this.dId = dId;
        this.mode = mode;
        this.rss = rss;
        this.anti_delay = anti_delay;
        this.battStatus = battStatus;
        this.is_disconnect_anti = is_disconnect_anti;
        this.anti_disconnect_delay = anti_disconnect_delay;
        this.repetitions = repetitions;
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

    public int getRss() {
        return rss;
    }

    public void setRss(int rss) {
        this.rss = rss;
    }

    public int getAnti_delay() {
        return anti_delay;
    }

    public void setAnti_delay(int anti_delay) {
        this.anti_delay = anti_delay;
    }

    public int getBattStatus() {
        return battStatus;
    }

    public void setBattStatus(int battStatus) {
        this.battStatus = battStatus;
    }

    public int getIs_disconnect_anti() {
        return is_disconnect_anti;
    }

    public void setIs_disconnect_anti(int is_disconnect_anti) {
        this.is_disconnect_anti = is_disconnect_anti;
    }

    public int getAnti_disconnect_delay() {
        return anti_disconnect_delay;
    }

    public void setAnti_disconnect_delay(int anti_disconnect_delay) {
        this.anti_disconnect_delay = anti_disconnect_delay;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }
}
