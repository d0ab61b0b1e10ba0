/*
 * Mutable holder for a device's name and address, set through setters.
 */
package com.android.mltcode.blecorelib.bean;

public class DeviceBean {
    private String name;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
