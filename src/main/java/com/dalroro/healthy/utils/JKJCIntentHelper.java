package com.dalroro.healthy.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * IntentHelper of the health-monitor (健康监测) screens: also opens a screen for one monitor type.
 */
public class JKJCIntentHelper extends IntentHelper {

    /**
     * Opens cls with the monitor type under "key1".
     */
    public static void openClass(Context context, Class<?> cls, int type) {
        // The Bundle carries only the type, as an int under "key1"; the receiving screen reads it
        // from there.
        Bundle extras = new Bundle();
        extras.putInt("key1", type);
        openClass(context, cls, extras);
    }
}
