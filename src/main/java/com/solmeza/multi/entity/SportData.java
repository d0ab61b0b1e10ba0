/*
 * Holds one activity record. It has the start date both as a long and as separate year-to-second
 * fields, the type, duration and totals, a heart rate summary with three zone minute counts, the
 * hr map and several status flags. The accessors are partial: durations, calories, the heart rate
 * summary and the zone minutes have setters only, hr_data_vlaue has a getter only, and some flags
 * have neither. All fields are public, though, so any of them can be read or written directly.
 * toString prints only a subset, for logging.
 */
package com.solmeza.multi.entity;

import java.util.Map;

/**
 * 一次运动记录（活动数据）；hr 为心率序号到心率值的表
 */
public class SportData {
    public long dId;
    /**
     * The long date and the separate year-to-second fields are set independently; nothing here
     * keeps them in step.
     */
    public long date;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int type;
    public int durations;
    public int step;
    public int calories;
    public int distance;
    public int avg_hr_value;
    public int max_hr_value;
    public int burn_fat_mins;
    public int aerobic_mins;
    public int limit_mins;
    public int hr_data_vlaue;
    /**
     * A raw Map with no type parameters, so callers cast keys and values themselves; setHr stores
     * the caller's map, not a copy.
     */
    public Map hr;
    /**
     * An int, unlike the boolean flags below; setIsSave stores any value unchanged.
     */
    public int isSave;
    public boolean isDeviceSend;
    public boolean haveSerial;
    public boolean isComplete;
    public boolean isSyncho;
    public boolean upLoad;

    public SportData() {
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDurations(int durations) {
        this.durations = durations;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setAvg_hr_value(int avg_hr_value) {
        this.avg_hr_value = avg_hr_value;
    }

    public void setMax_hr_value(int max_hr_value) {
        this.max_hr_value = max_hr_value;
    }

    public void setBurn_fat_mins(int burn_fat_mins) {
        this.burn_fat_mins = burn_fat_mins;
    }

    public void setAerobic_mins(int aerobic_mins) {
        this.aerobic_mins = aerobic_mins;
    }

    public void setLimit_mins(int limit_mins) {
        this.limit_mins = limit_mins;
    }

    public int getHr_data_vlaue() {
        return hr_data_vlaue;
    }

    public Map getHr() {
        return hr;
    }

    public void setHr(Map hr) {
        this.hr = hr;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public void setdId(long dId) {
        this.dId = dId;
    }

    /**
     * The setter name drops the is prefix of the field it writes.
     */
    public void setDeviceSend(boolean deviceSend) {
        this.isDeviceSend = deviceSend;
    }

    public void setHaveSerial(boolean haveSerial) {
        this.haveSerial = haveSerial;
    }

    public boolean isUpLoad() {
        return upLoad;
    }

    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
    }

    /**
     * Leaves out the broken-out time fields, the heart rate data and the boolean flags.
     */
    @Override
    public String toString() {
        return "SportData{date=" + date + ", type=" + type + ", durations=" + durations + ", step=" + step
                + ", calories=" + calories + ", distance=" + distance + ", isSave=" + isSave + "}";
    }
}
