/*
 * The upload form of a result item. Unlike in Items, every field here is a string, lower and upper
 * included, and it also carries deviceId, measureSn and classifySn.
 */
package com.selverio.healthy.bean;

/**
 * saveHmRecord 上传的一项结果
 */
public class NewItems {

    public String classifySn;
    public String deviceId;
    public String id;
    public String itemSn;
    public String itemTitle;
    public String lower;
    public String measureDate;
    public String measureSn;
    public String measureTip;
    public String measureUnits;
    public String measureValue;
    public String upper;
}
