/*
 * Collects scan, connection and display settings in one mutable object and hands them to
 * ConfigManager when save is called. Setters only change fields on this object. save passes the
 * object itself to saveConfig and then reports the outcome to the callback.
 */
package com.yolanda.health.qnblesdk.out;

import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.convert.ConfigManager;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;

/**
 * SDK 的设置：扫描时长（毫秒，0为一直扫描）、是否只要亮屏的秤、是否重复回调同一台秤、
 * 连接超时、显示单位、是否发广播告诉广播秤单位、扫描时是否不检查定位。save 后生效。
 */
public class QNConfig {

    private boolean onlyScreenOn;
    private boolean allowDuplicates;
    private int duration;
    private long connectOutTime;
    /**
     * unit is stored as a plain integer code, and this class does not check its range.
     */
    private int unit;
    private boolean enhanceBleBroadcast;
    private boolean notCheckGPS;

    /**
     * The callback is optional, and once saveConfig returns it always receives CheckStatus.OK,
     * because this method has no failure branch.
     */
    public void save(QNResultCallback callback) {
        ConfigManager.getInstance().saveConfig(this);
        if (callback != null) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        }
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    public void setOnlyScreenOn(boolean onlyScreenOn) {
        this.onlyScreenOn = onlyScreenOn;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getConnectOutTime() {
        return connectOutTime;
    }

    public void setConnectOutTime(long connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }
}
