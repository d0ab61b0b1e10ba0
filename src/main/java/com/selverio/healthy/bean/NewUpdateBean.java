/*
 * Holds one measurement for upload: the person's card, mobile and name, the measurement serial, id
 * and date, and its device entries.
 */
package com.selverio.healthy.bean;

import java.util.List;

/**
 * saveHmRecord 上传的一次测量
 */
public class NewUpdateBean {

    public String cardNo;
    public String cardType;
    public String id;
    public String measureSn;
    public String merchantId;
    public String mobile;
    public String name;
    public String measureDate;
    public List<NewDevices> devices;
}
