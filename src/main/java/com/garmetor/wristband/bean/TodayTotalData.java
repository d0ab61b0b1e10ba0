/*
 * Snapshot of today's totals. WristbandDevice builds one from a 16-byte key-7 packet and hands it
 * to listeners once a sync succeeds. The fields are set only by the constructor.
 */
package com.garmetor.wristband.bean;

/**
 * 手环当天的统计：步数，卡路里（千卡），距离（米），深睡、浅睡（分钟）
 */
public class TodayTotalData {

    private int steps;
    private int calories;
    private int distance;
    private int deepSleep;
    private int lightSleep;

    /**
     * The arguments follow the packet order: steps, calories, distance, then deep and light sleep.
     */
    public TodayTotalData(int steps, int calories, int distance, int deepSleep, int lightSleep) {
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
        this.deepSleep = deepSleep;
        this.lightSleep = lightSleep;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    @Override
    public String toString() {
        // Prints all five fields, e.g. TodayTotalData{steps=1200, calories=80, distance=900,
        // deepSleep=120, lightSleep=240}.
        return "TodayTotalData{steps=" + steps + ", calories=" + calories + ", distance=" + distance
                + ", deepSleep=" + deepSleep + ", lightSleep=" + lightSleep + "}";
    }
}
