/*
 * Eager singleton holding the current QNConfig, which is null until set. saveConfig only replaces
 * the held reference, exactly like setConfig.
 */
package com.yolanda.health.qnblesdk.convert;

import com.yolanda.health.qnblesdk.out.QNConfig;

/**
 * 当前的 SDK 设置。
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private QNConfig config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }

    public void saveConfig(QNConfig config) {
        setConfig(config);
    }
}
