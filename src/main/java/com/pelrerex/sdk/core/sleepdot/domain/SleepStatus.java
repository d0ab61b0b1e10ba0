/*
 * Carries two byte-sized status codes, one for sleep and one for wakeup, through plain accessors.
 * Each holds -128..127, starts at 0, and is printed by toString.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class SleepStatus extends BaseBean {

    private static final long serialVersionUID = 1L;
    private byte sleepStatus;
    private byte wakeupStatus;

    public byte getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(byte sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public byte getWakeupStatus() {
        return wakeupStatus;
    }

    public void setWakeupStatus(byte wakeupStatus) {
        this.wakeupStatus = wakeupStatus;
    }

    @Override
    public String toString() {
        return "SleepStatus [sleepStatus=" + sleepStatus + ", wakeupStatus="
                + wakeupStatus + "]";
    }

}
