/*
 * Callback contract for data coming back from the bracelet: one method per kind of response, each
 * receiving its own bean (sleep, motion, device info and three heart-rate beans), plus
 * argument-free signals for completion, photo and find-phone.
 */
package com.melrenia.zhbraceletsdk.linstener;

import com.melrenia.zhbraceletsdk.bean.DeviceInfo;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;
import com.melrenia.zhbraceletsdk.bean.WoHeartInfo;

/**
 * 手环返回数据的监听接口
 */
public interface PerformerListener {
    void onResponseSleepInfo(SleepInfo type_info);

    void onResponseHeartInfo(HeartInfo single_info);

    void onResponsePoHeartInfo(PoHeartInfo point_info);

    void onResponseWoHeartInfo(WoHeartInfo average_info);

    void onResponseComplete();

    void onResponseDeviceInfo(DeviceInfo device_info);

    void onResponseMotionInfo(MotionInfo type_info);

    void onResponsePhoto();

    void onResponseFindPhone();
}
