/*
 * Holds the dias_blood_avg and sys_blood_avg values for one day as nullable Integers, with a
 * primitive long id and a Date. Nothing here computes the averages; they are only stored as given.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一天血压测量的平均值
 */
public class HealthBloodPressedItemAvg {
    public long healthBloodPressedItemAvgId;
    public Integer dias_blood_avg;
    public Integer sys_blood_avg;
    public Date date;

    /**
     * Leaves the id at 0 and the other fields null.
     */
    public HealthBloodPressedItemAvg() {
    }

    public HealthBloodPressedItemAvg(long healthBloodPressedItemAvgId, Integer dias_blood_avg, Integer sys_blood_avg, Date date) {
        this.healthBloodPressedItemAvgId = healthBloodPressedItemAvgId;
        this.dias_blood_avg = dias_blood_avg;
        this.sys_blood_avg = sys_blood_avg;
        this.date = date;
    }

    public long getHealthBloodPressedItemAvgId() {
        return healthBloodPressedItemAvgId;
    }

    public void setHealthBloodPressedItemAvgId(long healthBloodPressedItemAvgId) {
        this.healthBloodPressedItemAvgId = healthBloodPressedItemAvgId;
    }

    public Integer getDias_blood_avg() {
        return dias_blood_avg;
    }

    public void setDias_blood_avg(Integer dias_blood_avg) {
        this.dias_blood_avg = dias_blood_avg;
    }

    public Integer getSys_blood_avg() {
        return sys_blood_avg;
    }

    public void setSys_blood_avg(Integer sys_blood_avg) {
        this.sys_blood_avg = sys_blood_avg;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changes to it also change this record.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
