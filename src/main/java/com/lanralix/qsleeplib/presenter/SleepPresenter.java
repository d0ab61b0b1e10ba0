/*
 * Forwards notification checks and sleep start and stop requests to a SleepModel built from the
 * given Context, adding no logic of its own.
 */
package com.lanralix.qsleeplib.presenter;

import android.content.Context;

import com.lanralix.qsleeplib.model.SleepModel;

public class SleepPresenter {

    private SleepModel sleepModel;

    public SleepPresenter(Context context){
        sleepModel = new SleepModel(context);
    }

    public boolean isNotificationEnabled(){
        return sleepModel.isNotificationEnabled();
    }

    public void startSleep(){
        sleepModel.startSleep();
    }

    public void stopSleep(){
        sleepModel.stopSleep();
    }
}
