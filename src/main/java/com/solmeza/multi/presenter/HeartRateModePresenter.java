/*
 * Saves the heart rate mode as JSON in shared preferences under a fixed key and can also send it
 * to the device. Reads fall back to a default mode for the bound id when nothing is stored. Writes
 * with notification store and send only when isAvailable reports SUCCESS.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.solmeza.multi.jsonprotocol.HeartRateMode;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.util.SPUtils;

/**
 * File descripition:设置心跳模式
 */
public class HeartRateModePresenter extends BasePresenter {
    //心跳模式
    public static final String HeartRateMode_KEY = "HeartRateMode_KEY";

    /**
     * @return 获取心率模式
     */
    public HeartRateMode getHeartRateMode() {
        // The stored value is JSON; an empty or missing value gives a new default mode for the
        // current bind id.
        String heartRate_json = (String) SPUtils.get(HeartRateMode_KEY, "");
        if (TextUtils.isEmpty(heartRate_json)) return new HeartRateMode(getBindId());

        return gson.fromJson(heartRate_json, HeartRateMode.class);
    }


    /**
     * @return 设置心跳模式
     */
    public int setHeartRateMode(HeartRateMode heartRateMode, boolean isNotify) {


        if (isNotify) {
            // When a send is asked for but isAvailable does not return SUCCESS, nothing is stored
            // and that status is returned.
            if (isAvailable() == SUCCESS) {
                SPUtils.put(HeartRateMode_KEY, gson.toJson(heartRateMode));
                return sendCmd(heartRateMode, ProtocolEvt.SET_HEART_RATE_MODE.toIndex());
            }
            return isAvailable();
        }

        // Without notification, the mode is stored no matter what, and the availability status is
        // only reported back.
        SPUtils.put(HeartRateMode_KEY, gson.toJson(heartRateMode));
        return isAvailable();
    }

    public int setHeartRateMode(HeartRateMode heartRateMode) {
        return setHeartRateMode(heartRateMode, true);
    }


    /**
     * 设置心率模式
     */
    public int setHeartRateMode(int mode) {
        // Builds a new mode for the current bind id, sets only the mode field, and stores and
        // sends it through the notifying overload.
        HeartRateMode heartRateMode = new HeartRateMode(getBindId());
        heartRateMode.mode = mode;

        return setHeartRateMode(heartRateMode);
    }

    /**
     * 删除本地心率模式
     */
    public void removeHeartRateMode() {
        remove(HeartRateMode_KEY);
    }
}
