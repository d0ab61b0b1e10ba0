/*
 * Holds scale model settings and has getters only. With 0.1 kg units, a maxWeight of 1500 stands
 * for 150.0 kg.
 */
package com.dravanex.scale.config;

/**
 * 产线写入秤的型号配置。重量单位为0.1kg。
 */
public class ProductionConfig {

    private String internalModel;
    private int maxWeight;
    private int minWeight;
    private int overWeight;
    private int batteryType;
    private int heartRateFlag;

    public String getInternalModel() {
        return internalModel;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public int getOverWeight() {
        return overWeight;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public int getHeartRateFlag() {
        return heartRateFlag;
    }
}
