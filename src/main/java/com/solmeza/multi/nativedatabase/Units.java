/*
 * Holds one unit-settings record keyed by dId, as plain fields with getters and setters; UnitsDao
 * maps each field to one column of table UNITS and builds instances through the ten-argument
 * constructor.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 单位设置
 */
public class Units {
    /**
     * Primary key column D_ID, bound on every insert; as an INTEGER PRIMARY KEY it is the SQLite
     * row id, and UnitsDao copies that row id back here after an insert.
     */
    public long dId;
    public int mode;
    public int dist;
    public int stride;
    public int strideRun;
    public int language;
    public int temp;
    public int timeMode;
    public int weekStartDate;
    public int weight;

    /**
     * Leaves every field at 0, so inserting such an object unchanged binds 0 as its key.
     */
    public Units() {
    }

    /**
     * Argument order matches the UNITS column order, which UnitsDao.readEntity relies on when it
     * passes cursor columns by position.
     */
    public Units(long dId, int mode, int dist, int stride, int strideRun, int language, int temp, int timeMode, int weekStartDate, int weight) {
        this.dId = dId;
        this.mode = mode;
        this.dist = dist;
        this.stride = stride;
        this.strideRun = strideRun;
        this.language = language;
        this.temp = temp;
        this.timeMode = timeMode;
        this.weekStartDate = weekStartDate;
        this.weight = weight;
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

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getStrideRun() {
        return strideRun;
    }

    public void setStrideRun(int strideRun) {
        this.strideRun = strideRun;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    public int getWeekStartDate() {
        return weekStartDate;
    }

    public void setWeekStartDate(int weekStartDate) {
        this.weekStartDate = weekStartDate;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
