/*
 * Lists user goals, each with a code equal to its position, from 0 to 6.
 */
package com.yolanda.health.qnblesdk.constant;

/**
 * 用户的目标。
 */
public enum UserGoal {
    GOAL_NONE(0), GOAL_LOSE_FAT(1), GOAL_STAY_HEALTH(2), GOAL_GAIN_MUSCLE(3),
    POWER_OFTEN_EXERCISE(4), POWER_LITTLE_EXERCISE(5), POWER_OFTEN_RUN(6);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
