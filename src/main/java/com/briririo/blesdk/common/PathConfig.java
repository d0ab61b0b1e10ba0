package com.briririo.blesdk.common;

/**
 * 接口路径配置
 */
public class PathConfig {
    /**测量接口*/
    public static String measurePath = "/sdkjustfitmeasure/measure";
}
