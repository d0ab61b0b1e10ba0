/*
 * Public-field holder for a single boolean switch.
 */
package com.solmeza.multi.entity;

/**
 * 天气开关
 */
public class WeatherSwitch {
    public boolean on_off;

    public WeatherSwitch() {
    }
}
