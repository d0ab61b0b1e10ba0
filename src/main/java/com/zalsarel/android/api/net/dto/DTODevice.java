package com.zalsarel.android.api.net.dto;

/**
 * Simple entity class for device.
 * 
 * 
 */
public class DTODevice extends BaseObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Represents the device id.
	 */
	private String id;

	/**
	 * No setter exists here, and only isNewVersion() reads this field.
	 */
	private boolean isNewVersion;
	/**
	 * The mac address for bluetooth.
	 */
	private String btMac;

	/**
	 * The wifi mac address. @see {@link DeviceType#DISPLAY}}
	 */
	private String wifiMac;

	/**
	 * The model code for device.
	 */
	private String model;

	/**
	 * The reading time.
	 */
	private long time;

	/**
	 * The device name.
	 */
	private String name;

	/**
	 * @uml.property name="type"
	 * @uml.associationEnd
	 */
	private DeviceType type;

	/**
	 * @uml.property name="manufacturer"
	 */
	private String manufacturer;

	/**
	 * Number of clicks.
	 */
	private int clickTimes = 3;
	/**
	 * The scale's battery level.
	 */
	private double scaleBattery;
	/**
	 * The screen's battery level
	 */
	private double screenBattery;
	/**
	 * The rest battery life time for scale.
	 */
	private int scaleLifeTime;

	/**
	 * The rest battery life time for screen.
	 */
	private int screenLifeTime;

	/**
	 * Only getters exist for the life time fields, so within this class they keep their default of
	 * 0 unless set by deserialization.
	 */
	public int getScaleLifeTime() {
		return scaleLifeTime;
	}

	public int getScreenLifeTime() {
		return screenLifeTime;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
		return;
	}

	/**
	 * @return
	 * @uml.property name="type"
	 */
	public DeviceType getType() {
		return type;
	}

	/**
	 * 
	 * @return true when there is a new version.
	 */
	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setType(DeviceType type) {
		this.type = type;
		return;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
		return;
	}

	/**
	 * Getter of the property <tt>manufacturer</tt>
	 * 
	 * @return Returns the string.
	 * @uml.property name="manufacturer"
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Setter of the property <tt>manufacturer</tt>
	 * 
	 * @param manufacturer
	 *            The string to set.
	 * @uml.property name="manufacturer"
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * @return
	 * @uml.property name="btMac"
	 */
	public String getBtMac() {
		return this.btMac;
	}

	/**
	 * @param btMac
	 * @uml.property name="btMac"
	 */
	public void setBtMac(String btMac) {
		this.btMac = btMac;
	}

	/**
	 * 
	 * @return wifi mac.
	 */
	public String getWifiMac() {
		return this.wifiMac;
	}

	/**
	 * 
	 * @param mac
	 *            wifi mac.
	 */
	public void setWifiMac(String mac) {
		this.wifiMac = mac;
	}

	/**
	 * Getter of the property <tt>model</tt>
	 * 
	 * @return Returns the model.
	 * @uml.property name="model"
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Setter of the property <tt>model</tt>
	 * 
	 * @param model
	 *            The model to set.
	 * @uml.property name="model"
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Setter of the property <tt>time</tt>
	 * 
	 * @param time
	 *            The time to set.
	 * @uml.property name="time"
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Getter of the property <tt>time</tt>
	 * 
	 * @return Returns the time.
	 * @uml.property name="time"
	 */
	public long getTime() {
		return time;
	}

	public int getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}

	/**
	 * Java serialization stores enum constants by name, so renaming a constant breaks stored
	 * objects while reordering does not.
	 */
	public enum DeviceType {
		SCALE, DISPLAY, FAT_CLIP
	}

	public double getScaleBattery() {
		return scaleBattery;
	}

	/**
	 * 
	 * @param battery
	 *            the battery level
	 */
	public void setScaleBattery(double battery) {
		this.scaleBattery = battery;
		return;
	}

	public double getScreenBattery() {
		return screenBattery;
	}

	/**
	 * 
	 * @param level
	 *            the battery level
	 */
	public void setScreenBattery(double level) {
		this.screenBattery = level;
		return;
	}

	/**
	 * The icon index comes from scaleBattery through getBatteryImage, so the two icon getters
	 * always agree on thresholds.
	 */
	public int getScaleBatteryImage() {
		return getBatteryImage(scaleBattery);
	}

	public int getScreenBatteryImage() {
		return getBatteryImage(screenBattery);
	}

	@Override
	public String toString() {
		// Lists every field, so update it when a field is added or removed.
		return "DTODevice [id=" + id + ", type=" + type + ", model=" + model
				+ ", btMac=" + btMac + ", wifiMac=" + wifiMac + ", time="
				+ time + ", name=" + name + ", manufacturer=" + manufacturer
				+ ", clickTimes=" + clickTimes + ", scaleBattery="
				+ scaleBattery + ", screenBattery=" + screenBattery
				+ ", scaleLifeTime=" + scaleLifeTime + ", screenLifeTime="
				+ screenLifeTime + ", isNewVersion=" + isNewVersion + "]";
	}

	/**
	 * Maps a battery level to an icon index: up to 40 gives 3, up to 60 gives 4, up to 80 gives 5,
	 * above 80 gives 6, and anything below 20 gives 0. For example, 35 gives 3, 80 gives 5 and
	 * 80.5 gives 6.
	 */
	private int getBatteryImage(double remain) {
		// Levels at or below 10, including negatives, fall into this branch.
		if (remain <= 10) {
			return 0;
		} else if (remain < 20) {
			return 0;

		} else if (remain <= 40) {
			return 3;

		} else if (remain <= 60) {
			return 4;

		} else if (remain <= 80) {
			return 5;

		} else {
			return 6;
		}
	}

}
