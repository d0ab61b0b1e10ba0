package com.lanralix.qsleeplib.imp;

import java.io.File;

/**
 * 睡眠监测结果回调，decide 参数表示该项是否在正常范围内（见 util.DecideUtil）
 */
public interface SleepResultCallBack {

    // 入睡时间（毫秒）
    void startSleepTime(long time, boolean decide);

    // 醒来时间（毫秒）
    void stopSleepTime(long time);

    // 入睡时长 秒
    void startSleepDuration(int second, boolean decide);

    // 睡眠时长 小时
    void sleepDuration(int hour, boolean decide);

    // 入睡时间提醒
    void sleepTimeWarn();

    // 深睡指数（%）与深睡时长（秒）
    void deepSleep(int index, int second, boolean decide);

    // 浅睡指数（%）与浅睡时长（秒）
    void lightSleep(int index, int second, boolean decide);

    // 醒梦指数（%）与醒梦时长（秒）
    void wakeDream(int index, int second, boolean decide);

    // 体动指数（%）
    void bodyMovement(int index, boolean decide);

    // 睡眠质量分数
    void sleepGrade(int grade);

    // 录音文件
    void recordSound(File pcm, File wav);

    // 完成回调
    void onComplete();

    // 通知权限未打开
    void noNoticeWarn();
}
