/*
 * Holder-class singleton, created on the first getInstance call, that exposes the
 * BaseLevelEvaluator held in its evaluator field.
 */
package com.dravanex.scale.level;

public class LevelManager {

    private BaseLevelEvaluator evaluator;

    private LevelManager() {
    }

    public static LevelManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static LevelManager instance = new LevelManager();
    }

    public BaseLevelEvaluator getEvaluator() {
        return evaluator;
    }

}
