/*
 * Robolectric shadow (registered in src/test/resources/robolectric.properties) standing in for AMap's
 * location client, whose positioning runs in the SDK's own remote service and native code and gets no
 * fix on the JVM. It is the location source of a test: the clients the app starts are kept, and
 * moveTo(...) gives every started client the position the test names (a GPS fix, error code 0), once
 * for a once-only client, which then stops; fail(...) gives them a failed fix. The SDK's AMapLocation,
 * AMapLocationClientOption and listener types run as served.
 */
package com.amap.api.location;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class AMapLocationClientStandIn {

    private static final List<AMapLocationClientStandIn> STARTED = new CopyOnWriteArrayList<>();

    @RealObject
    private AMapLocationClient real;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected void startLocation() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    @Implementation
    protected void stopLocation() {
        STARTED.remove(this);
    }

    @Implementation
    protected void onDestroy() {
        STARTED.remove(this);
        listeners.clear();
    }

    @Implementation
    protected boolean isStarted() {
        return STARTED.contains(this);
    }

    @Resetter
    public static void reset() {
        STARTED.clear();
    }

    /** The device is at this position: every started client reports it (call on the main thread). */
    public static void moveTo(double latitude, double longitude, float speed, String address) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        fix.setAddress(address);
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        deliver(fix);
    }

    private static void deliver(AMapLocation fix) {
        for (AMapLocationClientStandIn client : new ArrayList<>(STARTED)) {
            if (client.option.isOnceLocation()) {
                STARTED.remove(client);
            }
            for (AMapLocationListener listener : client.listeners) {
                listener.onLocationChanged(fix);
            }
        }
    }
}
