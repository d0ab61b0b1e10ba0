/*
 * Stores the scale and display version strings, battery values, the display MAC and the Wi-Fi
 * version. VersionInfoResponse.parserFromRequestData() assigns these public fields directly, and
 * the getters and toString() only read them back.
 */
package com.zalsarel.lib.core.response.entity;

/**
 * 秤端和显示端的版本、电量信息以及wifi版本
 */
public class VersionPowerInfo {

	/* 秤端 */
	public String scaleHWVersion;
	/**
	 * Each version string is made of signed decimals concatenated from the bytes, for example
	 * "103".
	 */
	public String scaleSWVersion;
	/**
	 * Unsigned value from two bytes, so it ranges from 0 to 65535.
	 */
	public int scalePower;

	/* 显示端 */
	public String displayHWVersion;
	public String displaySWVersion;
	public int displayPower;

	/**
	 * A hex string of six bytes.
	 */
	public String displayMacAddress;

    /* wifi 版本 */
    public String wifiVersion;

	public String getScaleHWVersion() {
		return scaleHWVersion;
	}

	public String getScaleSWVersion() {
		return scaleSWVersion;
	}

	public int getScalePower() {
		return scalePower;
	}

	public String getDisplayHWVersion() {
		return displayHWVersion;
	}

	public String getDisplaySWVersion() {
		return displaySWVersion;
	}

	public int getDisplayPower() {
		return displayPower;
	}

	public String getDisplayMacAddress() {
		return displayMacAddress;
	}
	/**
	 * Returns "Unsupported" when the reply was too short to carry the Wi-Fi version.
	 */
	public String getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(String wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    /**
     * Prints one line per field, for the parser's log output.
     */
    @Override
    public String toString() {
		return "scaleHWVersion: " + scaleHWVersion + "\n" + "scaleSWVersion: "
				+ scaleSWVersion + "\n" + "scalePower: " + scalePower + "\n"
				+ "displayHWVersion: " + displayHWVersion + "\n"
				+ "displaySWVersion: " + displaySWVersion + "\n"
                + "displayPower: " + displayPower + "\n"
                + "displayMacAddress: " + displayMacAddress + "\n"
                + "wifiVersion: " + wifiVersion;
	}

}
