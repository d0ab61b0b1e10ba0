/*
 * Watches GNSS satellite status and turns each update into a good-or-bad signal broadcast.
 * registGpsStatus installs a callback on the main looper that counts the satellites used in the
 * current fix, and unRegistGpsStatus removes it. The callback field also serves as the registered
 * flag, so repeated calls to either method do nothing.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.garrotro.brisavan.sport.Common;

/**
 * 监听GPS卫星状态，信号好坏以广播 Common.ACTION_GPS_STATUS 发出
 */
public class MGpsStatus {
    /** 参与定位的卫星数不少于此数时认为信号好 */
    private static final int GOOD_SATELLITES = 4;
    private final Context ctx;
    private final LocationManager locationManager;
    private GnssStatus.Callback callback;

    public MGpsStatus(Context ctx, LocationManager locationManager) {
        this.ctx = ctx;
        this.locationManager = locationManager;
    }

    public void registGpsStatus() {
        // Nothing to do if a callback is already registered, or below API 24, where GnssStatus
        // does not exist.
        if (callback != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                int used = 0;
                // For example, 9 satellites visible with 4 used in the fix sends true, and 3 used
                // sends false.
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    if (status.usedInFix(i)) {
                        used++;
                    }
                }
                send(used >= GOOD_SATELLITES);
            }

            @Override
            public void onStopped() {
                send(false);
            }
        };
        try {
            locationManager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
        } catch (SecurityException e) {
            // Registration throws without location permission; clearing the field lets a later
            // call try again.
            callback = null;
        }
    }

    public void unRegistGpsStatus() {
        if (callback != null) {
            locationManager.unregisterGnssStatusCallback(callback);
            callback = null;
        }
    }

    private void send(boolean good) {
        Intent intent = new Intent(Common.ACTION_GPS_STATUS);
        // The boolean travels under the same key as the action name.
        intent.putExtra(Common.ACTION_GPS_STATUS, good);
        ctx.sendBroadcast(intent);
    }
}
