/*
 * Carries a device's screen display settings: whether indoor and outdoor information are shown, a
 * city id, and a sleep (power-saving) mode flag with its start and end times. It can be built
 * empty, keeping the field defaults, or copied field by field from a DTODeviceConfig, and then
 * read or changed through its accessors.
 */
package com.zalsarel.android.api.net.dto;

public class DeviceDisplayConfig extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String cityId = "0";
    private Boolean showInner = true;
    private Boolean showOutter = false;
    private int sleepStartTime = 60;
    private int sleepEndTime = 60;
    private boolean showSleepMode;

    public DeviceDisplayConfig() {
    }

    /**
     * Replaces all six defaults with the source's values. It maps the source's enable-sleep-mode
     * flag to showSleepMode and its save-power start and end to the two sleep times.
     */
    public DeviceDisplayConfig(DTODeviceConfig orig) {
        this();
        cityId = orig.getCityId();
        showInner = orig.isShowInner();
        showOutter = orig.isShowOutter();
        showSleepMode = orig.isEnableSleepMode();
        sleepStartTime = orig.getSavePowerStart();
        sleepEndTime = orig.getSavePowerEnd();
    }

    public Boolean getShowInner() {
        return showInner;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Package-private, unlike the other setters, so only code in this package can change the city
     * id.
     */
    void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setShowInner(Boolean showInner) {
        this.showInner = showInner;
    }

    public Boolean getShowOutter() {
        return showOutter;
    }

    public void setShowOutter(Boolean showOutter) {
        this.showOutter = showOutter;
    }

    public boolean isShowSleepMode() {
        return showSleepMode;
    }

    public void setShowSleepMode(boolean showSleepMode) {
        this.showSleepMode = showSleepMode;
    }

    public int getSleepStartTime() {
        return sleepStartTime;
    }

    public void setSleepStartTime(int sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public int getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(int sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    @Override
    public String toString() {
        // Lists every setting except cityId, one per line.
        return "屏幕配置：\n" +
                " 是否显示室内信息:" + showInner + "\n" +
                "是否显示室外信息:" + showOutter + "\n" +
                "是否开始省电模式:" + showSleepMode + "\n" +
                "省电模式开始时间:" + sleepStartTime + "\n" +
                "省电模式结束时间:" + sleepEndTime;
    }
}
