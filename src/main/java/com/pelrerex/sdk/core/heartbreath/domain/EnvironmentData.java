/*
 * Immutable temperature and humidity reading set once in the constructor. No getters are declared,
 * so the values stay inside the object.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 环境数据：温度（℃）与湿度（%）
 */
public class EnvironmentData extends BaseBean {
    private static final long serialVersionUID = 1L;

    private float temperature;
    private int humidity;

    public EnvironmentData(float temperature, int humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
    }
}
