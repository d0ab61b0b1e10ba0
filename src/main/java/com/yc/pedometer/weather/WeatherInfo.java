/*
 * Mutable holder for today's and tomorrow's weather. Every field is a string stored exactly as
 * passed to its setter, with no parsing, unit conversion or checks, and each stays null until set.
 */
package com.yc.pedometer.weather;

/**
 * 今天和明天的天气
 */
public class WeatherInfo {
	private String todayWeather;
	private String todayCurrentWeather;
	private String todayTmpMax;
	private String todayTmpMin;
	/**
	 * Air-quality readings are kept as text too, so any caller must parse them itself.
	 */
	private String todayPM25;
	private String todayAqi;
	private String tommorrowWeather;
	private String tommorrowTmpMax;
	private String tommorrowTmpMin;

	public void setTodayWeather(String todayWeather) {
		this.todayWeather = todayWeather;
	}

	public void setTodayCurrentWeather(String todayCurrentWeather) {
		this.todayCurrentWeather = todayCurrentWeather;
	}

	public void setTodayTmpMax(String todayTmpMax) {
		this.todayTmpMax = todayTmpMax;
	}

	public void setTodayTmpMin(String todayTmpMin) {
		this.todayTmpMin = todayTmpMin;
	}

	public void setTodayPM25(String todayPM25) {
		this.todayPM25 = todayPM25;
	}

	public void setTodayAqi(String todayAqi) {
		this.todayAqi = todayAqi;
	}

	public void setTommorrowWeather(String tommorrowWeather) {
		this.tommorrowWeather = tommorrowWeather;
	}

	public void setTommorrowTmpMax(String tommorrowTmpMax) {
		this.tommorrowTmpMax = tommorrowTmpMax;
	}

	public void setTommorrowTmpMin(String tommorrowTmpMin) {
		this.tommorrowTmpMin = tommorrowTmpMin;
	}
}
