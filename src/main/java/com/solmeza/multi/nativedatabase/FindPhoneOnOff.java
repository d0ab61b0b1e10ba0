/*
 * Find-phone switch for one device: a dId key and a boolean flag, read and written by
 * FindPhoneOnOffDao.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 寻找手机开关
 */
public class FindPhoneOnOff {
    public long dId;
    public boolean onOff;

    public FindPhoneOnOff() {
    }

    /**
     * Sets both fields; the DAO uses it when it reads a row.
     */
    public FindPhoneOnOff(long dId, boolean onOff) {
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
