/*
 * Eager singleton holding the BleScaleConfig for the current scale.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.BleScaleConfig;

/**
 * 当前秤的设置，连接时由 QNBleApi 写入。
 */
public class ScaleConfigManager {

    private static final ScaleConfigManager instance = new ScaleConfigManager();

    /**
     * Starts with default settings (kg and 16 seconds), so getScaleConfig returns non-null unless
     * null is set explicitly.
     */
    private BleScaleConfig scaleConfig = new BleScaleConfig();

    public static ScaleConfigManager getInstance() {
        return instance;
    }

    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig;
    }
}
