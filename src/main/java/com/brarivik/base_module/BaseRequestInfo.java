/*
 * Serializable holder of client identification values (app id and password, timestamp, app type,
 * version code and name, OS type and client), with one plain getter and setter per field. Nothing
 * is validated or defaulted, so each field stays null until set.
 */
package com.brarivik.base_module;

import java.io.Serializable;

public class BaseRequestInfo implements Serializable {
	/**
	 * A fixed serial version id keeps data serialized earlier readable after compatible changes;
	 * changing it makes old data fail to deserialize.
	 */
	private static final long serialVersionUID = -7656175779578538637L;
	private String app_password;
	private String app_id;
	/**
	 * Kept as a String, so the caller chooses the time format.
	 */
	private String timestamp;
	private String appType;
	private String appVersion;
	private String deviceOsType;
	private String appClient;
	private String appVersionName;


	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getApp_password() {
		return app_password;
	}

	public void setApp_password(String app_password) {
		this.app_password = app_password;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppClient() {
		return appClient;
	}

	public void setAppClient(String appClient) {
		this.appClient = appClient;
	}

	public String getDeviceOsType() {
		return deviceOsType;
	}

	public void setDeviceOsType(String deviceOsType) {
		this.deviceOsType = deviceOsType;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
