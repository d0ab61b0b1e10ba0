/*
 * Holds one weather update: current type and temperature, daily high and low, humidity, UV
 * intensity, an air quality value and an optional array of future items.
 */
package com.solmeza.multi.entity;

import java.util.Arrays;

public class WeatherSetData {
	public int type;
	public int temp;
	public int max_temp; //今天最高温度
	public int min_temp; //今天最低温度
	public int humidity; //湿度值
	public int uv_intensity;
	public int aqi;
	public WeatherSetDataFutureItem[] future;
	
	public WeatherSetData() {
	}

	/**
	 * Leaves future null; use the second constructor or assign the field to attach future items.
	 */
	public WeatherSetData(int type, int temp, int max_temp, int min_temp, int humidity, int uv_intensity, int aqi) {
		super();
		this.type = type;
		this.temp = temp;
		this.max_temp = max_temp;
		this.min_temp = min_temp;
		this.humidity = humidity;
		this.uv_intensity = uv_intensity;
		this.aqi = aqi;
	} 

	/**
	 * Stores the future array reference as given, so later edits by the caller are visible here.
	 */
	public WeatherSetData(int type, int temp, int max_temp, int min_temp, int humidity, int uv_intensity, int aqi,
			WeatherSetDataFutureItem[] future) {
		super();
		this.type = type;
		this.temp = temp;
		this.max_temp = max_temp;
		this.min_temp = min_temp;
		this.humidity = humidity;
		this.uv_intensity = uv_intensity;
		this.aqi = aqi;
		this.future = future;
	}

	
	/**
	 * Arrays.toString prints each future item using that item's own toString, or "null" when
	 * future was never set.
	 */
	@Override
	public String toString() {
		return "WeatherSetData [type=" + type + ", temp=" + temp + ", max_temp=" + max_temp + ", min_temp=" + min_temp
				+ ", humidity=" + humidity + ", uv_intensity=" + uv_intensity + ", aqi=" + aqi + ", future="
				+ Arrays.toString(future) + "]";
	}
}
