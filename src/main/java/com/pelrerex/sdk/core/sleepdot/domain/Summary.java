/*
 * Holds header values for one record: a record count, a start time and a stop mode. All three are
 * plain ints that start at 0, are set independently and are all printed by toString.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {

    private static final long serialVersionUID = 1L;
    private int recordCount;// 记录数
    /**
     * Stored as a 32-bit int with no conversion, so a caller must narrow a wider value before
     * storing it.
     */
    private int startTime;
    private int stopMode;// 停止方式

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopMode() {
        return stopMode;
    }

    public void setStopMode(int stopMode) {
        this.stopMode = stopMode;
    }

    @Override
    public String toString() {
        return "Summary{" +
                "recordCount=" + recordCount +
                ", startTime=" + startTime +
                ", stopMode=" + stopMode +
                '}';
    }
}
