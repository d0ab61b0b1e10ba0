/*
 * A serializable result of one test item. Its value and tip are strings, while the range bounds
 * lower and upper are floats.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 一项测量结果和它的正常范围
 */
public class Items implements Serializable {

    private static final long serialVersionUID = 1L;

    public String itemSn;
    public String itemTitle;
    public String measureValue;
    public float lower;
    public float upper;
    public String measureTip;
    public String measureUnits;
}
