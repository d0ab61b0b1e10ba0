/*
 * Mutable settings object whose setters store any int without checking the documented ranges.
 */
package com.dravanex.scale.model;

/**
 * 秤的设置：单位（1 kg，2 lb，4 斤，8 st）和静置后灯灭的时间（10-20秒）。
 */
public class BleScaleConfig {

    /**
     * Defaults are kg (1) and 16 seconds.
     */
    private int scaleUnit = 1;
    private int lightInterval = 16;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getLightInterval() {
        return lightInterval;
    }

    public void setLightInterval(int lightInterval) {
        this.lightInterval = lightInterval;
    }
}
