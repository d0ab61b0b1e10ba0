package com.dallavan.hcn.pub.model;

/**
 * All fields are strings, sort included, so ordering by it compares text, not numbers.
 */
public class DoctorTypeBean extends BaseVo {
    public String typeName;
    public String typeCode;
    public String sort;
    public String creater;
    public String createrId;
    public String id;
    public String isEnable;
}
