/*
 * The upload form of a device record: like Devices, but it also has id and measureSn, and items is
 * a plain list that may be null.
 */
package com.selverio.healthy.bean;

import java.util.List;

/**
 * saveHmRecord 上传的一台设备
 */
public class NewDevices {

    public String deviceModel;
    public String deviceSn;
    public String deviceTitle;
    public String id;
    public String inputer;
    public String measureDate;
    public String measureSn;
    public List<NewItems> items;
}
