/*
 * Immutable set of three device settings fixed at construction; toString, used for logging, is the
 * only way to read them.
 */
package com.evmero.protocol.model.settings;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * 个性化设置：公制单位，24小时制，自动测心率
 */
public class CustomSettingData {
    private final boolean isMetric;
    private final boolean is24Hour;
    /**
     * Unlike the two boolean flags, auto heart detection uses EFunctionStatus, so it can also
     * report that the feature is unsupported.
     */
    private final EFunctionStatus autoHeartDetect;

    public CustomSettingData(boolean isMetric, boolean is24Hour, EFunctionStatus autoHeartDetect) {
        this.isMetric = isMetric;
        this.is24Hour = is24Hour;
        this.autoHeartDetect = autoHeartDetect;
    }

    @Override
    public String toString() {
        return "CustomSettingData{isMetric=" + isMetric + ", is24Hour=" + is24Hour + ", autoHeartDetect=" + autoHeartDetect + "}";
    }
}
