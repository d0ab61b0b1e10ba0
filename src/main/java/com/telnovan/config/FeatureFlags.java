/*
 * Switches for log events and debug output, both set to false.
 */
package com.telnovan.config;

/**
 * 版本特性开关
 */
public final class FeatureFlags {
    /**
     * 是否打开日志事件
     */
    public static final Boolean logEnabled = false;

    public static final Boolean debugEnabled = false;
}
