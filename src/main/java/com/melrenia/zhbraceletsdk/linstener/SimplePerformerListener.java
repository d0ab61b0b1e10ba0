/*
 * No-op implementation of PerformerListener in which every callback body is empty. A caller can
 * subclass it and override only the responses it needs instead of implementing the whole
 * interface.
 */
package com.melrenia.zhbraceletsdk.linstener;

import com.melrenia.zhbraceletsdk.bean.DeviceInfo;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;
import com.melrenia.zhbraceletsdk.bean.WoHeartInfo;

public class SimplePerformerListener implements PerformerListener {
    @Override
    public void onResponseSleepInfo(SleepInfo type_info) {

    }
    @Override
    public void onResponseHeartInfo(HeartInfo single_info) {

    }

    @Override
    public void onResponsePoHeartInfo(PoHeartInfo point_info) {

    }

    @Override
    public void onResponseWoHeartInfo(WoHeartInfo average_info) {

    }

    /**
     * Does nothing unless overridden.
     */
    @Override
    public void onResponseComplete() {

    }

    @Override
    public void onResponseDeviceInfo(DeviceInfo device_info) {

    }

    @Override
    public void onResponseMotionInfo(MotionInfo type_info) {

    }

    /**
     * The photo and find-phone callbacks carry no data, so an override can only react to the event
     * itself.
     */
    @Override
    public void onResponsePhoto() {

    }

    @Override
    public void onResponseFindPhone() {

    }
}
