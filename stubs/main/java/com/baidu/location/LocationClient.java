/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, not served by a registry).
 * Only the members the app calls. start() reports the device's last known position (GPS, else network,
 * from Android's LocationManager, which a test or the start runner may set) to the registered listeners,
 * on the main thread; with no known position it reports nothing (no fix).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The option is ignored, so there are no repeat scans and no coordinate conversion, unlike
     * Baidu's client, which applies it.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final Location fix = lastKnown();
        if (fix == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation();
                location.setLatitude(fix.getLatitude());
                location.setLongitude(fix.getLongitude());
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
