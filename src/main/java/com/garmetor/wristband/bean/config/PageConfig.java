/*
 * Display page switches kept as a BytesConfig with limitLength 4.
 */
package com.garmetor.wristband.bean.config;

/**
 * 手环显示页面开关，每位一页
 */
public class PageConfig extends BytesConfig {

    public PageConfig() {
    }

    @Override
    int limitLength() {
        return 4;
    }
}
