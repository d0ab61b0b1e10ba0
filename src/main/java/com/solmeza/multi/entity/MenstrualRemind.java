package com.solmeza.multi.entity;

import java.io.Serializable;

/**
 * 生理期提醒类
 */
public class MenstrualRemind implements Serializable {
    /**
     * 当天的表示时间。 范围值为1~31天。
     */
    public int start_day;
    /**
     * 排卵日。
     */
    public int ovulation_day;
    /**
     * 小时。
     */
    public int hour;
    /**
     * 分钟。
     */
    public int minute;
}
