/*
 * Holds a firmware version query's status string and module list; getters only, and info stays
 * null until populated.
 */
package com.cysavia.band.model;

import java.util.List;

/**
 * 固件版本查询的结果
 */
public class MultFiremareVersionInfo {

    /** "0" 为成功 */
    private String result;
    private List<FiremareModBean> info;

    public String getResult() {
        return result;
    }

    public List<FiremareModBean> getInfo() {
        return info;
    }
}
