/*
 * A serializable monitor record whose values and range bounds, lower/upper and lower2/upper2, are
 * all strings. The time is kept both as the date string and as the int fields year to second,
 * which stay 0 until they are set.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 一次监测记录：血压的收缩压/舒张压，血糖的空腹/餐后，其余类型的 value，以及画图用的时间各部分
 */
public class MonitorDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String date;
    public String operator;
    public String systolic;
    public String diastolic;
    public String value;
    public String fastingXT;
    public String postprandialXT;
    public String lower;
    public String upper;
    public String lower2;
    public String upper2;
    public int source;
    public int category;
    public int meter_type;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
