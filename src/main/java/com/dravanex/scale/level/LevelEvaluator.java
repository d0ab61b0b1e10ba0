/*
 * Grades a reading as level 1 or 2: body fat below 10 gives 1, BMI below 10 gives 1, and anything
 * else gives 2.
 */
package com.dravanex.scale.level;

import com.dravanex.scale.model.BleScaleData;

public class LevelEvaluator extends BaseLevelEvaluator {

    @Override
    public int getFatLevel(BleScaleData data) {
        // 体脂等级
        return data.getBodyfat() < 10 ? 1 : 2;
    }

    @Override
    public int getBmiLevel(BleScaleData data) {
        // BMI等级
        return data.getBmi() < 10 ? 1 : 2;
    }
}
