package com.sinocare.domain;

import java.util.Date;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) result: glucose (mmol/L), when it was
 * measured, the meter's temperature (°C).
 */
public class BloodSugarData {
    private final float bloodSugarValue;
    private final Date creatTime;
    private final float temperature;

    public BloodSugarData(float bloodSugarValue, Date creatTime, float temperature) {
        this.bloodSugarValue = bloodSugarValue;
        this.creatTime = creatTime;
        this.temperature = temperature;
    }

    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public float getTemperature() {
        return temperature;
    }
}
