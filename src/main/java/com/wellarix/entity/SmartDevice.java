/*
 * A mutable bean describing one device: its name, address, binding, serial and version
 * identifiers, plus state, clock, interval, calibration, sleep and step values. Every field is a
 * String, including the ones that look numeric, so callers have to parse and format them. Setters
 * store exactly what they are given, and any field that is never set reads null.
 */
package com.wellarix.entity;

public class SmartDevice {
    private String deviceName;
    private String deviceAddress;
    /**
     * Constants keeps binding states as int codes 1 to 3, while this field is text. Any use of
     * those codes therefore needs a conversion in one direction or the other.
     */
    private String boundState;
    private String snNumber;
    private String deviceVersion;
    private String hardwareVersion;

    /**
     * The fields from here on hold readings and settings rather than identity; they are still
     * strings and still unchecked.
     */
    private String deviceState;
    private String deviceClock;
    private String deviceAdapotInterval;
    /**
     * Both calibration values are kept as text, so comparing or doing arithmetic on them needs
     * parsing first.
     */
    private String calibrateTemperature1;
    private String calibrateTemperature2;
    private String sleepState;
    /**
     * Because this is a String, comparing step counts this way orders them as text, so "9" sorts
     * after "10".
     */
    private String stepNumber;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getBoundState() {
        return boundState;
    }

    public void setBoundState(String boundState) {
        this.boundState = boundState;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getDeviceClock() {
        return deviceClock;
    }

    public void setDeviceClock(String deviceClock) {
        this.deviceClock = deviceClock;
    }

    public String getDeviceAdapotInterval() {
        return deviceAdapotInterval;
    }

    public void setDeviceAdapotInterval(String deviceAdapotInterval) {
        this.deviceAdapotInterval = deviceAdapotInterval;
    }

    public String getCalibrateTemperature1() {
        return calibrateTemperature1;
    }

    public void setCalibrateTemperature1(String calibrateTemperature1) {
        this.calibrateTemperature1 = calibrateTemperature1;
    }

    public String getCalibrateTemperature2() {
        return calibrateTemperature2;
    }

    public void setCalibrateTemperature2(String calibrateTemperature2) {
        this.calibrateTemperature2 = calibrateTemperature2;
    }

    public String getSleepState() {
        return sleepState;
    }

    public void setSleepState(String sleepState) {
        this.sleepState = sleepState;
    }

    public String getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(String stepNumber) {
        this.stepNumber = stepNumber;
    }
}
