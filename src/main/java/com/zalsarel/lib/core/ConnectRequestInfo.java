/*
 * Carries the settings for one connection request to a scale: the target MAC, the command type, a
 * two-slot Wi-Fi SSID and password array, display and M2 scale configuration, auto-zero, hardware
 * and software version values, a WeChat mode switch and a retry counter. Values come from the
 * two-argument constructor plus setters, or from Builder. build copies every field except the
 * retry counter, so each built instance starts at zero retries. The counter is only stored here;
 * callers raise it with setRetryTimes and ask shouldProceedRetry whether another attempt is
 * allowed.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.entity.M2ScaleConfiguration;
import com.zalsarel.lib.core.response.BaseAppResponseV2;

import java.io.Serializable;

/**
 * 连接请求数据信息封装类。
 */
public class ConnectRequestInfo implements Serializable {
	
	/**
	 * A fixed serial version lets serialized requests be read back while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Upper bound for shouldProceedRetry; the comparison is inclusive.
	 */
	private static final int FIXED_RETRY_TIMES = 5;
	
	/**
	 * No constructor sets this, so it starts at 0.
	 */
	private int mRetryTimes = 0;
	private String mTargetDevice;
	private BaseAppResponseV2.ResponseCommandType mCommandType;
	/**
	 * Slot 0 holds the SSID and slot 1 the password, as written by setWifiParameter; unset slots
	 * stay null.
	 */
	private String[] mWifiParameter = new String[2];
	private DisplayConfig mDisplayConfigParameter;
	private M2ScaleConfiguration m2ScaleConfiguration;
	private boolean autoZero;
	private boolean isWechatModeServiceUUID=false;//是否进入微信用户自定义模式
	private int hwVersion;
	private byte[] swVersion;
	private byte hardWareHighVersion;
	private byte hardWareLowVersion;
	
	/**
	 * Leaves every field at its default: null target and command type, a Wi-Fi array of two nulls,
	 * false flags and zero versions.
	 */
	public ConnectRequestInfo() {
		
	}
	
	public ConnectRequestInfo(String targetMac, BaseAppResponseV2.ResponseCommandType commandType) {
		this.mTargetDevice = targetMac;
		this.mCommandType = commandType;
	}
	
	/**
	 * Takes the builder's Wi-Fi array and software version array by reference, so the instance and
	 * the builder share them. A later setWifiParameter on the instance also writes into the
	 * builder's array.
	 */
	public ConnectRequestInfo(Builder builder) {
		this.mTargetDevice = builder.mTargetDevice;
		this.mCommandType = builder.mCommandType;
		this.mWifiParameter = builder.mWifiParameter;
		this.mDisplayConfigParameter = builder.mDisplayConfigParameter;
		this.m2ScaleConfiguration = builder.m2ScaleConfiguration;
		this.autoZero = builder.autoZero;
		this.hwVersion = builder.hwVersion;
		this.swVersion = builder.swVersion;
		this.isWechatModeServiceUUID = builder.isWechatModeServiceUUID;
		this.hardWareHighVersion = builder.hardWareHighVersion;
		this.hardWareLowVersion = builder.hardWareLowVersion;
	}
	
	public int getRetryTimes() {
		return mRetryTimes;
	}
	
	public String getTargetDevice() {
		return mTargetDevice;
	}
	
	public BaseAppResponseV2.ResponseCommandType getCommandType() {
		return mCommandType;
	}
	
	public String[] getWifiParameter() {
		return mWifiParameter;
	}
	
	public DisplayConfig getDisplayConfigParameter() {
		return mDisplayConfigParameter;
	}
	
	public void setRetryTimes(int retryTimes) {
		this.mRetryTimes = retryTimes;
	}
	
	public void setTargetDevice(String targetDevice) {
		this.mTargetDevice = targetDevice;
	}
	
	public void setCommandType(BaseAppResponseV2.ResponseCommandType commandType) {
		this.mCommandType = commandType;
	}
	
	/**
	 * Writes into the existing array rather than replacing it, so any holder of the array returned
	 * by getWifiParameter sees the change.
	 */
	public void setWifiParameter(String ssid, String password) {
		this.mWifiParameter[0] = ssid;
		this.mWifiParameter[1] = password;
	}

	public void setAutoZeroParameter(boolean  autoZero) {
		this.autoZero = autoZero;
	}
	
	public boolean isAutoZero() {
		return autoZero;
	}

	public void setHwVersion(int hwVersion) {
		this.hwVersion = hwVersion;
	}

	public int getHwVersion() {
		return hwVersion;
	}

	public void setSwVersion(byte[] swVersion) {
		this.swVersion = swVersion;
	}
	
	public byte[] getSwVersion() {
		return swVersion;
	}

	public void setDisplayConfigParameter(DisplayConfig displayConfigParameter) {
		this.mDisplayConfigParameter = displayConfigParameter;
	}

	/**
	 * 连接设备 是否事先制定连接的设备
 	 * @param mac 连接成功后上报的MAC地址
	 * @return
	 */
	public boolean matchTarget(String mac) {
		// A null target never matches. Otherwise the MAC is compared ignoring case, so "aa:bb"
		// matches "AA:BB", and a null mac gives false.
		return mTargetDevice != null && mTargetDevice.equalsIgnoreCase(mac);
	}
	
	/**
	 * 是否循环多次连接
	 * @return
	 */
	public boolean shouldProceedRetry() {
		// Counts 0 through 5 return true and 6 returns false, so starting from 0 a caller gets six
		// attempts before this refuses.
		return mRetryTimes <= FIXED_RETRY_TIMES;
	}

	public void setM2ScaleConfiguration(M2ScaleConfiguration m2ScaleConfiguration) {
		this.m2ScaleConfiguration = m2ScaleConfiguration;
	}

	public M2ScaleConfiguration getM2ScaleConfiguration() {
		return m2ScaleConfiguration;
	}

	public void setWechatModeServiceUUID(boolean isWechatModeServiceUUID) {
		this.isWechatModeServiceUUID = isWechatModeServiceUUID;
	}

	public boolean isWechatModeServiceUUID() {
		return isWechatModeServiceUUID;
	}

	public void setHardWareHighVersion(byte hardWareHighVersion) {
		this.hardWareHighVersion = hardWareHighVersion;
	}

	public void setHardWareLowVersion(byte hardWareLowVersion) {
		this.hardWareLowVersion = hardWareLowVersion;
	}

	public byte getHardWareHighVersion() {
		return hardWareHighVersion;
	}

	public byte getHardWareLowVersion() {
		return hardWareLowVersion;
	}

	/**
	 * Mutable builder whose setters return the builder for chaining. build can be called more than
	 * once, and every instance it returns shares the builder's Wi-Fi and software version arrays.
	 */
	public static class Builder{
		
		private String mTargetDevice;
		private BaseAppResponseV2.ResponseCommandType mCommandType;	
		private String[] mWifiParameter = new String[2];
		private DisplayConfig mDisplayConfigParameter;
		private M2ScaleConfiguration m2ScaleConfiguration;
		private boolean isWechatModeServiceUUID=false;//是否进入微信用户自定义模式
		private boolean autoZero;
		private int hwVersion;
		private byte[] swVersion;
		private byte hardWareHighVersion;
		private byte hardWareLowVersion;

		/**
		 * Same start as the outer two-argument constructor; the no-argument form leaves target and
		 * command type null.
		 */
		public Builder(String targetDevice, BaseAppResponseV2.ResponseCommandType commandType) {
			this.mTargetDevice = targetDevice;
			this.mCommandType = commandType;
		}
		
		public Builder() {
		}
		
		public Builder setmTargetDevice(String mTargetDevice) {
			this.mTargetDevice = mTargetDevice;
			return this;
		}

		public Builder setmCommandType(BaseAppResponseV2.ResponseCommandType mCommandType) {
			this.mCommandType = mCommandType;
			return this;
		}

		/**
		 * Replaces the default two-slot array with the caller's array as is, so its length and
		 * contents are the caller's.
		 */
		public Builder setmWifiParameter(String[] mWifiParameter) {
			this.mWifiParameter = mWifiParameter;
			return this;
		}

		public Builder setmDisplayConfigParameter(
				DisplayConfig mDisplayConfigParameter) {
			this.mDisplayConfigParameter = mDisplayConfigParameter;
			return this;
		}
		
		public Builder setM2ScaleConfiguration(M2ScaleConfiguration m2ScaleConfiguration) {
			this.m2ScaleConfiguration = m2ScaleConfiguration;
			return this;
		}

		public Builder setAutoZero(boolean autoZero) {
			this.autoZero = autoZero;
			return this;
		}

		public Builder setHwVersion(int hwVersion) {
			this.hwVersion = hwVersion;
			return this;
		}

		public Builder setSwVersion(byte[] swVersion) {
			this.swVersion = swVersion;
			return this;
		}

		public Builder setWechatModeServiceUUID(boolean isWechatModeServiceUUID) {
			this.isWechatModeServiceUUID = isWechatModeServiceUUID;
			return this;
		}

		public Builder setHardWareHighVersion(byte hardWareHighVersion) {
			this.hardWareHighVersion = hardWareHighVersion;
			return this;
		}

		public Builder setHardWareLowVersion(byte hardWareLowVersion) {
			this.hardWareLowVersion = hardWareLowVersion;
			return this;
		}

		public ConnectRequestInfo build() {
			return new ConnectRequestInfo(this);
		}
	}
}
