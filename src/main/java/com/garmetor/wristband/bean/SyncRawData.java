/*
 * One synced record made of a type, a timestamp and up to two values, all set through setters.
 */
package com.garmetor.wristband.bean;

/**
 * 一条同步数据，type见SyncDataParser：0计步，1睡眠，2心率，3血氧，4呼吸率，5血压（value收缩压，value2舒张压），6体温
 */
public class SyncRawData {

    private int type;
    /**
     * 秒
     */
    private int timeStamp;
    private int value;
    /**
     * Stays 0 unless setValue2 is called. For blood pressure it holds the diastolic value.
     */
    private int value2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }
}
