/*
 * Holds shared constants for the sleep library: the recording directory on external storage,
 * broadcast action strings for each sleep result, and the keys used to package result values. It
 * also has helpers that check whether external storage is mounted and create the recording
 * directory.
 */
package com.lanralix.qsleeplib.util;

import android.os.Environment;

import java.io.File;

public class U {

    /**
     * Resolved once when the class loads, so it reflects the external storage root at that moment;
     * createDirectory builds this path.
     */
    public static final String DATA_DIRECTORY = Environment.getExternalStorageDirectory() + "/record";

    /**
     * 1.广播事件
     */
    // 入睡时间
    public static final String startSleepTime_Action = "com.lanralix.action.startSleepTime";
    // 入睡时间提醒
    public static final String sleepTimeWarn_Action = "com.lanralix.action.sleepTimeWarn";
    // 睡眠时长 小时
    public static final String sleepDuration_Action = "com.lanralix.action.sleepDuration";
    // 醒来时间
    public static final String stopSleepTime_Action = "com.lanralix.action.stopSleepTime";
    // 醒梦值
    public static final String wakeDream_Action = "com.lanralix.action.wakeDream";
    // 深睡值
    public static final String deepSleep_Action = "com.lanralix.action.deepSleep";
    // 浅睡值
    public static final String lightSleep_Action = "com.lanralix.action.lightSleep";
    // 入睡时长 秒
    public static final String startSleepDuration_Action = "com.lanralix.action.startSleepDuration";
    // 体动指数
    public static final String bodyMovement_Action = "com.lanralix.action.bodyMovement";
    // 睡眠质量分数
    public static final String sleepGrade_Action = "com.lanralix.action.sleepGrade";
    // 录音文件路径
    public static final String recordSound_Action = "com.lanralix.action.recordSound";
    // 完成回调
    public static final String complete_Action = "com.lanralix.action.complete";


    /**
     * 2.封装key
     */
    public static final String startSleepTime_Key = "startSleepTime";
    /**
     * Most metrics pair a value key with a _decide key. Deep, light and wake sleep also carry a
     * scale key, while sleepGrade and stopSleepTime have only a value key.
     */
    public static final String startSleepTime_decide_Key = "startSleepTime_decide";

    public static final String sleepDuration_Key = "sleepDuration";
    public static final String sleepDuration_decide_Key = "sleepDuration_decide";

    public static final String deepSleep_Key = "deepSleep";
    public static final String deepScale_key = "deepScale";
    public static final String deepSleep_decide_Key = "deepSleep_decide";

    public static final String wakeDream_Key = "wakeDream";
    public static final String wakeScale_Key = "wakeScale";
    public static final String wakeDream_decide_Key = "wakeDream_decide";

    public static final String sleepGrade_Key = "sleepGrade";

    public static final String startSleepDuration_Key = "startSleepDuration";
    public static final String startSleepDuration_decide_Key = "startSleepDuration_decide";

    public static final String bodyMovement_Key = "bodyMovement";
    public static final String bodyMovement_decide_Key = "bodyMovement_decide";

    public static final String lightSleep_Key = "lightSleep";
    public static final String lightScale_key = "lightScale";
    public static final String lightSleep_decide_Key = "lightSleep_decide";


    public static final String stopSleepTime_Key = "stopSleepTime";

    public static final String recordPcm_Key = "recordPcm";
    public static final String recordWav_Key = "recordWav";

    /**
     * Both branches run the same steps, so the mount check does not change the outcome; mkdirs
     * also creates any missing parent folders.
     */
    public static void createDirectory() {
        if (sdCardExists()) {
            File file = new File(DATA_DIRECTORY);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            File file = new File(DATA_DIRECTORY);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Returns true only when the state equals MEDIA_MOUNTED; read-only, removed or unmounted
     * states all yield false.
     */
    public static boolean sdCardExists() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 外部存储已挂载
            return true;
        } else {
            return false;
        }
    }

}
