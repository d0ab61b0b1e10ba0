/*
 * Lazily created single HeartBreathDeviceHelper subclass, built with double-checked locking on
 * mLock.
 */
package com.pelrerex.sdk.reston;

import android.content.Context;

import com.pelrerex.sdk.HeartBreathDeviceHelper;

public class RestOnHelper extends HeartBreathDeviceHelper {
    private static RestOnHelper instance;
    private static final byte[] mLock = new byte[0];

    private RestOnHelper(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is used; later ones are ignored.
     */
    public static RestOnHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new RestOnHelper(context);
                }
            }
        }
        return instance;
    }

}
