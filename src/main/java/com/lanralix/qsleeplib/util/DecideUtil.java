/*
 * Holds static range checks that return true when a sleep measurement falls inside a fixed normal
 * band, two of them choosing the band by age bracket. All bounds are inclusive except the strict
 * less-than in decideWakeDream.
 */
package com.lanralix.qsleeplib.util;

public class DecideUtil {

    /**
     * 根据年龄匹配睡眠开始时间
     * @param startTime 开始时间
     */
    public static boolean decideStartSleepTime(int age,int startTime){
        // Brackets are tested in order, so each branch covers the ages above the previous bound:
        // age 30 fails 6 and 17, lands in the 40 branch, so startTime 23 gives true and 20 gives
        // false. Ages 18 to 65 share the same 21 to 23 band.
        if (age <= 6){
            return startTime >= 20 && startTime <= 21;
        }else if (age <= 17){
            return startTime >= 21 && startTime <= 22;
        }else if (age <= 40){
            return startTime >= 21 && startTime <= 23;
        }else if (age <= 65){
            return startTime >= 21 && startTime <= 23;
        }else {
            return startTime >= 21 && startTime <= 22;
        }
    }

    /**
     * 根据年龄匹配睡眠时长
     * @param sleepDuration 睡眠时长 小时
     */
    public static boolean decideSleepDuration(int age,int sleepDuration){
        // Age 70 falls to the last branch, so a duration of 6 returns true and 7 returns false; a
        // negative age lands in the first bracket.
        if (age <= 6){
            return sleepDuration >= 11 && sleepDuration <= 14;
        }else if (age <= 20){
            return sleepDuration >= 8 && sleepDuration <= 10;
        }else if (age <= 65){
            return sleepDuration >= 7 && sleepDuration <= 9;
        }else {
            return sleepDuration >= 5 && sleepDuration <= 6;
        }
    }

    /**
     * 正常范围 600-1200 秒
     * @param sleepDuration 入睡时长 秒
     */
    public static boolean decideStartSleepDuration(int sleepDuration){
        // Both 600 and 1200 pass; 599 and 1201 fail.
        return sleepDuration >= 600 && sleepDuration <= 1200;
    }

    /**
     * 体动指数<=10%
     */
    public static boolean decideBodyMovement(int BCG_BJZS){
        return BCG_BJZS <= 10;
    }

    /**
     * 深睡指数24%~30%
     */
    public static boolean decideDeepSleep(int BCG_SSZS){
        return BCG_SSZS >= 24 && BCG_SSZS <= 30;
    }

    /**
     * 浅睡指数40%~50%
     */
    public static boolean decideLightSleep(int BCG_QSZS){
        return BCG_QSZS >= 40 && BCG_QSZS <= 50;
    }

    /**
     * 醒梦睡眠状态 BCG_XMSMZTZS
     * 状态指数小于25%
     */
    public static boolean decideWakeDream(int BCG_XMSMZTZS){
        // A value of exactly 25 returns false.
        return BCG_XMSMZTZS < 25;
    }
}
