/*
 * Carries one sports reading of steps, distance and calories, delivered through
 * ICTBandSportListener.receiveSportData; fields start at zero and setters store values unchanged.
 */
package com.cysavia.band.model;

import java.io.Serializable;

/**
 * 运动数据实体类
 * <p>
 * {@link com.cysavia.band.service.IBandService.ICTBandSportListener#receiveSportData(SportBean)}
 */
public class SportBean implements Serializable {

    private static final long serialVersionUID = 3949571924724836124L;

    private int crtSteps = 0;
    private int distance = 0;
    /**
     * Calories are a double while steps and distance are ints, so fractional calorie values are
     * kept.
     */
    private double calorie = 0;

    public int getCrtSteps() {
        return crtSteps;
    }

    public void setCrtSteps(int crtSteps) {
        this.crtSteps = crtSteps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }
}
