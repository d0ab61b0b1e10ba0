/*
 * Plain record of an on/off flag and a showSecond value keyed by dId; UpHandGestrueDao stores it
 * in table UP_HAND_GESTRUE, one row per dId.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 抬腕亮屏
 */
public class UpHandGestrue {
    public long dId;
    public boolean onOff;
    public int showSecond;

    public UpHandGestrue() {
    }

    /**
     * Argument order follows the table's columns, as UpHandGestrueDao.readEntity passes them by
     * position.
     */
    public UpHandGestrue(long dId, boolean onOff, int showSecond) {
        this.dId = dId;
        this.onOff = onOff;
        this.showSecond = showSecond;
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

    public int getShowSecond() {
        return showSecond;
    }

    public void setShowSecond(int showSecond) {
        this.showSecond = showSecond;
    }
}
