/*
 * Holds a device's machine type, serial number and brand name, each filled in through its own
 * setter.
 */
package com.alvalin.protocal.model;

public class DeviceInfos {
    private String machineType;
    private String sn;
    private String brandName;

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
