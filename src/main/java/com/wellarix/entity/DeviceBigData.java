/*
 * A mutable record holding a timestamp text, two string values T1 and T2, and integer sleep state
 * and move count. Its accessors store and return values without any checks.
 */
package com.wellarix.entity;

public class DeviceBigData {
    private String dateTime;
    private String T1;
    private String T2;
    /**
     * These int fields read 0 until they are set, and the String fields read null.
     */
    private int sleepState;
    private int moveTimes;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getT1() {
        return T1;
    }

    public void setT1(String t1) {
        T1 = t1;
    }

    public String getT2() {
        return T2;
    }

    public void setT2(String t2) {
        T2 = t2;
    }

    public int getSleepState() {
        return sleepState;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public int getMoveTimes() {
        return moveTimes;
    }

    public void setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
    }
}
