/*
 * Subclasses turn one BleScaleData into two integer level codes.
 */
package com.dravanex.scale.level;

import com.dravanex.scale.model.BleScaleData;

/**
 * 心率秤显示用的体脂、BMI等级。
 */
public abstract class BaseLevelEvaluator {

    public abstract int getFatLevel(BleScaleData data);

    public abstract int getBmiLevel(BleScaleData data);
}
