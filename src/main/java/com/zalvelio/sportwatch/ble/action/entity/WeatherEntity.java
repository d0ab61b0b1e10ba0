/*
 * Serializable value object carrying one city's weather: the current state and icon, today's
 * temperatures, air quality, a five-day forecast and an hourly forecast. All fields are set and
 * read through plain accessors with no checks. The list setters keep the caller's list reference
 * as given, so later changes to that list show through the getters.
 */
package com.zalvelio.sportwatch.ble.action.entity;

import java.io.Serializable;
import java.util.List;

public class WeatherEntity implements Serializable {
	private String cityName;
	private String weatherState;
	private int icon;
	/**
	 * Boxed Integer, unlike icon, so today's temperatures stay null if never set, and unboxing a
	 * null value throws NullPointerException.
	 */
	private Integer dayTemp;
	private Integer dayMaxTemp;
	private Integer dayMinTemp;
	private String airQuality;
	/**
	 * Read together with the other five-day lists: position n in the state, icon, maximum and
	 * minimum lists refers to the same day, so filling them with different lengths or orders
	 * breaks that pairing.
	 */
	private List<String> future5DayWeatherState;// 5天天气状态 依次排序

	private List<Integer> future5DayMaxTemp;//5天最高温度
	private List<Integer> future5DayMinTemp;//5天最低温度
	private List<Integer> future5DayWeatherStateIcon;//5天天气iconIndex 依次排序
	/**
	 * The hourly icon, temperature and state lists pair up by position in the same way, one entry
	 * per hour.
	 */
	private List<Integer> hoursIcon;//24小时天气iconIndex 
	private List<Integer> hoursTemp;//24小时天气温度


	
	private List<String> hoursWeatherState;//24小时天气状态 



	public String getAirQuality() {
		return airQuality;
	}

	public String getCityName() {
		return cityName;
	}

	public Integer getDayMaxTemp() {
		return dayMaxTemp;
	}
	
	public Integer getDayMinTemp() {
		return dayMinTemp;
	}

	public Integer getDayTemp() {
		return dayTemp;
	}
	
	public List<Integer> getFuture5DayMaxTemp() {
		return future5DayMaxTemp;
	}
	
	public List<Integer> getFuture5DayMinTemp() {
		return future5DayMinTemp;
	}
	
	public List<String> getFuture5DayWeatherState() {
		return future5DayWeatherState;
	}

	public List<Integer> getFuture5DayWeatherStateIcon() {
		return future5DayWeatherStateIcon;
	}

	public List<Integer> getHoursIcon() {
		return hoursIcon;
	}

	public List<Integer> getHoursTemp() {
		return hoursTemp;
	}

	public List<String> getHoursWeatherState() {
		return hoursWeatherState;
	}

	public int getIcon() {
		return icon;
	}

	public String getWeatherState() {
		return weatherState;
	}

	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDayMaxTemp(Integer dayMaxTemp) {
		this.dayMaxTemp = dayMaxTemp;
	}
	
	public void setDayMinTemp(Integer dayMinTemp) {
		this.dayMinTemp = dayMinTemp;
	}

	public void setDayTemp(Integer dayTemp) {
		this.dayTemp = dayTemp;
	}

	public void setFuture5DayMaxTemp(List<Integer> future5DayMaxTemp) {
		this.future5DayMaxTemp = future5DayMaxTemp;
	}
	
	public void setFuture5DayMinTemp(List<Integer> future5DayMinTemp) {
		this.future5DayMinTemp = future5DayMinTemp;
	}
	
	public void setFuture5DayWeatherState(List<String> future5DayWeatherState) {
		this.future5DayWeatherState = future5DayWeatherState;
	}
	
	public void setFuture5DayWeatherStateIcon(List<Integer> future5DayWeatherStateIcon) {
		this.future5DayWeatherStateIcon = future5DayWeatherStateIcon;
	}
	
	public void setHoursIcon(List<Integer> hoursIcon) {
		this.hoursIcon = hoursIcon;
	}
	
	public void setHoursTemp(List<Integer> hoursTemp) {
		this.hoursTemp = hoursTemp;
	}
	
	public void setHoursWeatherState(List<String> hoursWeatherState) {
		this.hoursWeatherState = hoursWeatherState;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}


	public void setWeatherState(String weatherState) {
		this.weatherState = weatherState;
	}

}
