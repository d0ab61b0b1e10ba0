/*
 * Persists a SleepPeriod as JSON in shared preferences and can also send it to the device as the
 * JSON_SET_SLEEP_PERIOD command through BasePresenter.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmeza.multi.jsonprotocol.SleepPeriod;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.util.SPUtils;

public class SleepPeriodPresenter extends BasePresenter {

    public static final String SleepPeriod_KEY = "SleepPeriod_KEY";

    private Gson gson = new Gson();

    public SleepPeriod getSleepPeriod() {
        String value = (String) SPUtils.get(SleepPeriod_KEY, "");
        // A missing or empty stored value yields a fresh SleepPeriod instead of a parse.
        if (TextUtils.isEmpty(value))
            return new SleepPeriod();

        return gson.fromJson(value, SleepPeriod.class);
    }


    public void addSleepPeriod(SleepPeriod sleepPeriod, boolean send2Device) {
        if (send2Device) {
            // If the device is not available, nothing is saved and nothing is sent.
            if (isAvailable() == SUCCESS) {
                // The value is saved before the command is sent, so getSleepPeriod already returns
                // it.
                SPUtils.put(SleepPeriod_KEY, gson.toJson(sleepPeriod));
                sendCmd(sleepPeriod, ProtocolEvt.JSON_SET_SLEEP_PERIOD.toIndex());
            }
        } else {
            SPUtils.put(SleepPeriod_KEY, gson.toJson(sleepPeriod));
        }
    }

    /**
     * Defaults to sending to the device.
     */
    public void addSleepPeriod(SleepPeriod sleepPeriod) {
        addSleepPeriod(sleepPeriod, true);
    }

    public void removeSleepPeriod() {
        super.remove(SleepPeriod_KEY);
    }
}
