package com.dalroro.healthy.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens screens by class, with optional extras.
 */
public class IntentHelper {

    public static void openClass(Context context, Class<?> cls) {
        // Forwards to the xlibs bridge helper of the same name.
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClass(context, cls);
    }

    public static void openClass(Context context, Class<?> cls, Bundle extras) {
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClass(context, cls, extras);
    }

    /**
     * Opens the screen for a result; context must be the Activity that receives it.
     */
    public static void openClassForResult(Context context, Class<?> cls, int requestCode) {
        // Forwards with null extras; the method there is named openClassResult.
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClassResult(context, cls, requestCode, null);
    }
}
