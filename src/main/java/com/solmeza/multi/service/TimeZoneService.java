/*
 * An Android Service that only runs the base onCreate and returns null from onBind, so clients
 * cannot bind to it.
 */
package com.solmeza.multi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class TimeZoneService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
