/*
 * One firmware module to download, with its upgrade order; it has getters only.
 */
package com.cysavia.band.model;

/**
 * 一个待升级的固件模块
 */
public class FiremareModBean {

    /** 下载地址，文件名形如 x_MA_APP_1.2.bin */
    private String downURL;
    /** 升级顺序 */
    private int orderNO;

    public String getDownURL() {
        return downURL;
    }

    public int getOrderNO() {
        return orderNO;
    }
}
