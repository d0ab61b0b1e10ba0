/*
 * A serializable record of one measurement and its result items. The item list starts empty and is
 * only appended to, through setItem, which adds and never replaces. getItems returns the live
 * list.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一台设备（或手动输入）的一次测量和它的各项结果
 */
public class Devices implements Serializable {

    private static final long serialVersionUID = 1L;

    public String deviceSn;
    public String measureDate;
    public String inputer;
    public String deviceModel;
    public String deviceTitle;

    private List<Items> items = new ArrayList<>();

    public List<Items> getItems() {
        return items;
    }

    public void setItem(Items item) {
        items.add(item);
    }
}
