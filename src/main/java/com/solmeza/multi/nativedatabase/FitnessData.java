/*
 * Holds one fitness record as a plain mutable object: a dId, a nullable Date and a nullable data
 * string. FitnessDataDao writes these fields to the FITNESS_DATA table and reads them back through
 * these accessors.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 设备上报的健身数据
 */
public class FitnessData {
    public long dId;
    public Date date;
    public String data;

    public FitnessData() {
    }

    public FitnessData(long dId, Date date, String data) {
        this.dId = dId;
        this.date = date;
        this.data = data;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
