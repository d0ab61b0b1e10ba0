/*
 * Holds a sport_step and sleep_time pair for a dId; only sport_step has a setter, so the other
 * fields change only through direct public access.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 运动与睡眠目标
 */
public class Goal {
    public long dId;
    public int sport_step;
    public int sleep_time;

    public Goal(long dId, int sport_step, int sleep_time) {
        this.dId = dId;
        this.sport_step = sport_step;
        this.sleep_time = sleep_time;
    }

    public void setSport_step(int sport_step) {
        this.sport_step = sport_step;
    }
}
