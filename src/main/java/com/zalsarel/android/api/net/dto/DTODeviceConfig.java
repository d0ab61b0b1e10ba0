/*
 * Holds one device's display settings as fields with default values, plain getters and setters,
 * and turns them into a DisplayConfig through copyToDisplayConfig. That conversion copies the
 * visible options into a new DisplayConfig. When sleep mode is off, it sends zero for both the
 * sleep start and the sleep end, and the stored sleep window is left unchanged. Sleep times are
 * stored as minutes, and the two display getters render them as "HH:MM " text. The device id, the
 * city item and the sleep-mode flags are not copied. getDisplayedCity reads the city name from the
 * attached city item.
 */
package com.zalsarel.android.api.net.dto;

import com.zalsarel.lib.core.entity.DisplayConfig;

import java.util.concurrent.TimeUnit;

/**
 * Entity class for device config options.
 * 
 */
public class DTODeviceConfig extends BaseObject {

	/**
	 * Defines all valid options for time format.
	 */
	public static final String[] CONFIG_OPTION_TIME_FORMAT = new String[] {
			"12", "24" };

	/**
	 * Defines all valid options for temperature unit.
	 */
	public static final String[] CONFIG_OPTION_TEMPRETURE_UNIT = new String[] {
			"C", "F" };

	/**
	 * Defines all valid options for weight unit.
	 */
	public static final String[] CONFIG_OPTION_WEIGHT_UNIT = new String[] {
			"KG", "LB" };

	/**
	 * Defines all valid options for background color possible values.
	 */
	public static final String[] CONFIG_OPTION_BACKGROUND_THEME = new String[] {
			"W", "B" };

	/**
	 * Its value matches the label that toString prints for macAddress.
	 */
	public static final String COLUMN_SCALE_MAC_ADDRESS = "scaleMacAddress";

	private static final long serialVersionUID = 1L;

	private String deviceId;

	/**
	 * The id for the city this device is set to show weather.
	 */
	private String cityId = "2";

	/**
	 * The weight unit.
	 * 
	 * @see {@link #CONFIG_OPTION_WEIGHT_UNIT}
	 */
	private String weightUnit = "KG";

	/**
	 * The temperature unit.
	 * 
	 * @see {@link #CONFIG_OPTION_TEMPRETURE_UNIT}
	 */
	private String tempUnit = "C";

	/**
	 * The time format.
	 * 
	 * @see{@link #CONFIG_OPTION_TIME_FORMAT}
	 */
	private String timeFormat = "24";

	/**
	 * The time zone device is located at.
	 */
	private String timeZone = "480";

	/**
	 * Whether weather for inner device (device's temperature and device's
	 * humility) should be shown.
	 */
	private Boolean showInner = true;

	/**
	 * Whether weather for current city's outside (temperature and humility)
	 * should be shown.
	 */
	private Boolean showOutter = false;

	/**
	 * Whether the background color is enabled.
	 */
	private Boolean enableBackgroundColor = false;

	/**
	 * The time sync frequency.
	 */
	private int timeSyncFreq = 7;

	/**
	 * The frequency to refresh outside weather information.
	 */
	private int outdoorFreq = 60;

	/**
	 * The frequency to get inside weather information.
	 */
	private int indoorFreq = 5;

	/**
	 * The MAC address for scale.
	 */
	private String macAddress;

	/**
	 * This field is optional, and getDisplayedCity returns null while it is unset. It is
	 * independent of cityId, so setting one does not change the other.
	 */
	private DTOCityItem cityItem;

	/**
	 * Copied unchanged into the DisplayConfig through setLastlastRetrieveTime.
	 */
	private long lastlastRetrieveTime;

	/**
	 * The background color.
	 * 
	 * @see {@link #CONFIG_OPTION_BACKGROUND_THEME}
	 */
	private String backgroundColor = "W";

	private int baseTime;

	/**
	 * Both sleep fields hold minutes, as getDisplayedStartTime and getDisplayedEndTime read them.
	 * The default of 60 shows as "01:00 ".
	 */
	private int sleepStartTime = 60;
	private int sleepEndTime = 60;

	/**
	 * Builds a new DisplayConfig on each call and copies values into it, so later edits to this
	 * object do not affect a result already returned.
	 */
	public DisplayConfig copyToDisplayConfig() {
		DisplayConfig rt = new DisplayConfig();
		rt.cityId = this.cityId;
		rt.weightUnit = this.weightUnit;
		rt.tempUnit = this.tempUnit;
		rt.timeFormat = this.timeFormat;
		rt.timeZone = this.timeZone;
		rt.showInner = this.showInner;
		rt.showOutter = this.showOutter;
		rt.enableBackgroundColor = this.enableBackgroundColor;
		rt.setTimeSyncFreq(this.timeSyncFreq);
		rt.setBaseTime(this.baseTime);
		rt.setOutdoorFreq(this.outdoorFreq);
		rt.setIndoorFreq(this.indoorFreq);
		rt.setScaleMacAddress(this.macAddress);
		rt.setLastlastRetrieveTime(this.lastlastRetrieveTime);
		rt.setBackgroundColor(this.backgroundColor);
		// With enableSleepMode at its default of false, the result carries 0 and 0, even though
		// sleepStartTime and sleepEndTime default to 60.
		if (this.enableSleepMode) {
			rt.setSavePowerStart(this.sleepStartTime);
			rt.setSavePowerEnd(this.sleepEndTime);
		} else {
			rt.setSavePowerStart(0);
			rt.setSavePowerEnd(0);
		}

		return rt;
	}

	/**
	 * Returns showSleepMode, which is declared further down and defaults to false.
	 * copyToDisplayConfig looks at enableSleepMode instead.
	 */
	public boolean isShowSleepMode() {
		return showSleepMode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Returns the boxed flag, so a null passed to setShowInner comes back as null.
	 */
	public Boolean isShowInner() {
		return showInner;
	}

	public Boolean getEnableBackgroundColor() {
		return enableBackgroundColor;
	}

	public void setEnableBackgroundColor(Boolean enableBackgroundColor) {
		this.enableBackgroundColor = enableBackgroundColor;
	}

	public void setShowInner(Boolean showInner) {
		this.showInner = showInner;
	}

	public Boolean isShowOutter() {
		return showOutter;
	}

	public void setShowOutter(Boolean showOutter) {
		this.showOutter = showOutter;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getTempUnit() {
		return tempUnit;
	}

	public void setTempUnit(String tempUnit) {
		this.tempUnit = tempUnit;
	}

	public int getTimeSyncFreq() {
		return timeSyncFreq;
	}

	public void setTimeSyncFreq(int timeSyncFreq) {
		this.timeSyncFreq = timeSyncFreq;
	}

	public int getBaseTime() {
		return baseTime;
	}

	public void setBaseTime(int baseTime) {
		this.baseTime = baseTime;
	}

	public int getOutdoorFreq() {
		return outdoorFreq;
	}

	public void setOutdoorFreq(int outdoorFreq) {
		this.outdoorFreq = outdoorFreq;
	}

	public int getIndoorFreq() {
		return indoorFreq;
	}

	public void setIndoorFreq(int indoorFreq) {
		this.indoorFreq = indoorFreq;
	}

	public void setScaleMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getScaleMacAddress() {
		return macAddress;
	}

	public void setCityItem(DTOCityItem cityItem) {
		this.cityItem = cityItem;
	}

	public DTOCityItem getCityItem() {
		return cityItem;
	}

	public void setLastlastRetrieveTime(long lastlastRetrieveTime) {
		this.lastlastRetrieveTime = lastlastRetrieveTime;
	}

	public long getLastlastRetrieveTime() {
		return lastlastRetrieveTime;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Writes sleepStartTime despite the method name. The value is in minutes and reaches the
	 * DisplayConfig only while enableSleepMode is true.
	 */
	public void setSavePowerStart(int sleepStartTime) {
		this.sleepStartTime = sleepStartTime;
	}

	public void setSavePowerEnd(int sleepEndTime) {
		this.sleepEndTime = sleepEndTime;
	}

	public int getSavePowerStart() {
		return sleepStartTime;
	}

	public int getSavePowerEnd() {
		return sleepEndTime;
	}

	/**
	 * copyToDisplayConfig uses this flag to choose between the stored sleep window and a window of
	 * 0 to 0.
	 */
	private boolean enableSleepMode;

	public boolean isEnableSleepMode() {
		return enableSleepMode;
	}

	public void setEnableSleepMode(boolean enableSleepMode) {
		this.enableSleepMode = enableSleepMode;
	}

	private boolean showSleepMode;

	public String getDisplayedStartTime() {
		long hours = TimeUnit.MINUTES.toHours(sleepStartTime);
		// Gives the minutes left after whole hours: for 90, hours is 1 and this is 90 - 60 = 30,
		// which gives "01:30 ".
		long minutes = sleepStartTime - TimeUnit.HOURS.toMinutes(hours);
		// The result ends with a space, and hours are not wrapped at 24, so 1500 minutes gives
		// "25:00 ".
		return String.format("%02d:%02d ", hours, minutes);
	}

	public String getDisplayedEndTime() {
		// Same split into hours and minutes as getDisplayedStartTime, applied to sleepEndTime.
		long hours = TimeUnit.MINUTES.toHours(sleepEndTime);
		long minutes = sleepEndTime - TimeUnit.HOURS.toMinutes(hours);
		return String.format("%02d:%02d ", hours, minutes);
	}

	@Deprecated
	public String getWeatherPttern() {
		// Both flags are unboxed here, so they must be non-null. Inner and outer together give
		// "2", inner alone gives "1" and outer alone gives "3".
		if (showInner && showOutter) {
			return "2";
		} else if (showInner)
			return "1";
		else if (showOutter)
			return "3";

		// When neither flag is set, this falls back to "1", the same code as inner alone.
		return "1";
	}

	/**
	 * DTOCityItem supplies the name. Without a city item the result is null, not a text built from
	 * cityId.
	 */
	public String getDisplayedCity() {
		if (cityItem != null)
			return cityItem.getName();

		return null;
	}

	@Override
	public String toString() {
		// Prints macAddress under the label scaleMacAddress, which matches the names of its
		// accessors.
		return "DTODeviceConfig [deviceId=" + deviceId + ", cityItem="
				+ cityItem + ", cityId=" + cityId + ", weightUnit="
				+ weightUnit + ", tempUnit=" + tempUnit + ", timeFormat="
				+ timeFormat + ", timeZone=" + timeZone + ", showInner="
				+ showInner + ", showOutter=" + showOutter
				+ ", enableBackgroundColor=" + enableBackgroundColor
				+ ", timeSyncFreq=" + timeSyncFreq + ", baseTime=" + baseTime
				+ ", outdoorFreq=" + outdoorFreq + ", indoorFreq=" + indoorFreq
				+ ", scaleMacAddress=" + macAddress + ", lastlastRetrieveTime="
				+ lastlastRetrieveTime + ", backgroundColor="
				+ backgroundColor + ", enableSleepMode=" + enableSleepMode
				+ ", showSleepMode=" + showSleepMode + ", sleepStartTime="
				+ sleepStartTime + ", sleepEndTime=" + sleepEndTime + "]";
	}

}
