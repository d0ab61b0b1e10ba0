/*
 * Carries a monitored user's identity fields plus a list of device readings that starts empty and
 * grows one reading per setDevice call. getDevices returns the list itself, not a copy.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 健康监测的用户（证件、姓名、手机等）和待上传的设备测量
 */
public class UpdateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cardNo;
    public String cardType;
    public String uuid;
    public String name;
    public String inputer;
    public String mobile;
    public String age;
    public String sex;
    public String merchantSn;

    private List<Devices> devices = new ArrayList<>();

    public List<Devices> getDevices() {
        return devices;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate readings until clearDevice
     * empties the list.
     */
    public void setDevice(Devices device) {
        devices.add(device);
    }

    public void clearDevice() {
        devices.clear();
    }
}
