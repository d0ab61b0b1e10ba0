/*
 * Maps a user's body shape and goal to a small integer score, with -1 for pairs that have no
 * score.
 */
package com.yolanda.health.qnblesdk.util;

import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;

import static com.yolanda.health.qnblesdk.constant.UserGoal.*;
import static com.yolanda.health.qnblesdk.constant.UserShape.*;

public class ShapeGoalUtils {

    /**
     * SHAPE_SLIM, SHAPE_NORMAL and SHAPE_PLIM score 2 with lose-fat, stay-health or gain-muscle
     * goals. SHAPE_STRONG scores 10 with POWER_OFTEN_EXERCISE and 4 with POWER_LITTLE_EXERCISE or
     * POWER_OFTEN_RUN, and both NONE gives 0. Every other pair gives -1, including SHAPE_NONE with
     * a real goal or SHAPE_STRONG with GOAL_LOSE_FAT.
     */
    public static int getShapeGoalScore(UserShape userShape, UserGoal goal) {
        if (userShape == SHAPE_NONE && goal == GOAL_NONE) {
            return 0;
        }
        if (userShape == SHAPE_SLIM) {
            if (goal == GOAL_LOSE_FAT || goal == GOAL_STAY_HEALTH || goal == GOAL_GAIN_MUSCLE) {
                return 2;
            }
        } else if (userShape == SHAPE_NORMAL) {
            if (goal == GOAL_LOSE_FAT || goal == GOAL_STAY_HEALTH || goal == GOAL_GAIN_MUSCLE) {
                return 2;
            }
        } else if (userShape == SHAPE_STRONG) {
            if (goal == POWER_OFTEN_EXERCISE) {
                return 10;
            } else if (goal == POWER_LITTLE_EXERCISE || goal == POWER_OFTEN_RUN) {
                return 4;
            }
        } else if (userShape == SHAPE_PLIM) {
            if (goal == GOAL_LOSE_FAT || goal == GOAL_STAY_HEALTH || goal == GOAL_GAIN_MUSCLE) {
                return 2;
            }
        }
        return -1;

    }

    /**
     * True exactly for the one pair that scores 10 above.
     */
    public static boolean isStrongOftenExercise(UserShape shape, UserGoal goal) {
        return shape == SHAPE_STRONG && goal == POWER_OFTEN_EXERCISE;
    }
}
