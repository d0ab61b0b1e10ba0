/*
 * Links a userId to a device macAddress; the nullable id is left null for new rows so that
 * UserDeivceDao lets SQLite assign it on insert and then stores it back.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 用户绑定过的设备
 */
public class UserDeivce {
    public Long id;
    public int userId;
    public String macAddress;

    public UserDeivce() {
    }

    public UserDeivce(Long id, int userId, String macAddress) {
        this.id = id;
        this.userId = userId;
        this.macAddress = macAddress;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
