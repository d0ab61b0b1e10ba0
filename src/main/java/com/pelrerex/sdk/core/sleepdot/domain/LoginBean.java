/*
 * Mutable serializable holder for the device id and hardware version, both strings that stay null
 * until set. toString prints them as they are, so unset fields appear as null.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 登录结果：设备编号与硬件版本
 */
public class LoginBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String hardwareVersion;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public String toString() {
        return "LoginBean{deviceId=" + deviceId + ", hardwareVersion=" + hardwareVersion + "}";
    }
}
