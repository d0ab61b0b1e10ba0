/*
 * Immutable snapshot of current activity (step count, distance and calories), set once in the
 * constructor and read through getters.
 */
package com.evmero.protocol.model.datas;

/**
 * 当前计步：步数，距离(km)，卡路里(kcal)
 */
public class SportData {
    private final int step;
    private final double dis;
    private final double kcal;

    public SportData(int step, double dis, double kcal) {
        this.step = step;
        this.dis = dis;
        this.kcal = kcal;
    }

    public int getStep() {
        return step;
    }

    public double getDis() {
        return dis;
    }

    public double getKcal() {
        return kcal;
    }
}
