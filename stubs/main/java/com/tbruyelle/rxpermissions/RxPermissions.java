/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions 0.9.x for RxJava 1; not served by
 * Maven Central). request(...) emits whether every asked permission is granted to the app; the user's
 * answer to a system prompt is what the platform (or Robolectric's shadow) already holds.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike RxPermissions, this never asks the user; anything not yet granted gives false.
     */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
