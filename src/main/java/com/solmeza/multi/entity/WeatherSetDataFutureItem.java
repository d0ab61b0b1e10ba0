/*
 * Holds one forecast day as a type with maximum and minimum temperatures, plus a toString that
 * prints all three.
 */
package com.solmeza.multi.entity;

/**
 * 未来几天的天气
 */
public class WeatherSetDataFutureItem {
    public int type;
    public int max_temp;
    public int min_temp;

    public WeatherSetDataFutureItem() {
    }

    @Override
    public String toString() {
        return "WeatherSetDataFutureItem [type=" + type + ", max_temp=" + max_temp + ", min_temp=" + min_temp + "]";
    }
}
