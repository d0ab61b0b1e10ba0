/*
 * Deprecated record for one service item inside a package, holding its name, description, prices,
 * item and package ids, and counts for times, frequency and duration. All fields are reached
 * through plain getters and setters, with no checks or derived values. All three price fields are
 * Strings, and any arithmetic on them needs parsing first.
 */
package com.dallavan.hcn.pub.aaa.activity.model;

import com.dallavan.hcn.pub.model.BaseVo;

@Deprecated
public class ServiceProgram extends BaseVo{

    /**
     * Primitive int ids default to 0 when never set, as do times, frequency, servicePackId and
     * duration below.
     */
    private int id;
    private String serviceName;
    private String serviceDesc;
    /**
     * Price, lowerPrice and upperPrice are all Strings here, unlike the float and double price
     * fields in ServicePakage, so values from one class need converting before they are put into
     * the other.
     */
    private String price;
    private int serviceItemId;
    private int times;
    /**
     * frequency is a number while frequencyType is a String; the class does not link or check the
     * two.
     */
    private int frequency;
    private int servicePackId;
    private String lowerPrice;
    private String upperPrice;
    private int duration;
    private String frequencyType;
    private String suitableString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpperPrice() {
        return upperPrice;
    }

    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getServiceItemId() {
        return serviceItemId;
    }

    public void setServiceItemId(int serviceItemId) {
        this.serviceItemId = serviceItemId;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getServicePackId() {
        return servicePackId;
    }

    public void setServicePackId(int servicePackId) {
        this.servicePackId = servicePackId;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(String frequencyType) {
        this.frequencyType = frequencyType;
    }

    public String getSuitableString() {
        return suitableString;
    }

    public void setSuitableString(String suitableString) {
        this.suitableString = suitableString;
    }

    public String getLowerPrice() {
        return lowerPrice;
    }

    public void setLowerPrice(String lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
