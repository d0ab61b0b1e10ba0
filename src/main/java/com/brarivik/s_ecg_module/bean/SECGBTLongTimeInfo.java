/*
 * Read-only holder of set_time as text; it has no setter or explicit constructor.
 */
package com.brarivik.s_ecg_module.bean;

/**
 * 长时记录绑定时设置的时长（小时）
 */
public class SECGBTLongTimeInfo {

    private String set_time;

    public String getSet_time() {
        return set_time;
    }
}
