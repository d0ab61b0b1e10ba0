package com.dallavan.hcn.pub.model;

/**
 * 街道
 */
public class StreetVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String text;
    public String key;
}
