/*
 * Mutable bean holding a record's start time and its count of one-per-minute records. The count
 * times 60 gives the span in seconds; for example, 480 records cover 28800 s.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 一条记录的概要：开始时间（UTC 秒）与记录数（每分钟一条）
 */
public class Summary extends BaseBean {
    private static final long serialVersionUID = 1L;

    private int startTime;
    private int recordCount;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
