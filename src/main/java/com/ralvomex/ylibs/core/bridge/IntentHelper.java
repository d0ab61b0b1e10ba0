/*
 * Forwards each call, with the same arguments, to the matching openClass or openClassResult method
 * of the xlibs bridge IntentHelper.
 */
package com.ralvomex.ylibs.core.bridge;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens screens by class, with optional extras.
 */
public class IntentHelper {

    public static void openClass(Context context, Class<?> cls) {
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClass(context, cls);
    }

    public static void openClass(Context context, Class<?> cls, Bundle extras) {
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClass(context, cls, extras);
    }

    public static void openClassResult(Context context, Class<?> cls, int requestCode, Bundle extras) {
        com.ralvomex.xlibs.core.bridge.IntentHelper.openClassResult(context, cls, requestCode, extras);
    }
}
