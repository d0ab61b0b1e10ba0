package com.ralvomex.xlibs.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens by class, with optional extras.
 */
public class IntentHelper {

    /**
     * Same as opening with no extras.
     */
    public static void openClass(Context context, Class<?> cls) {
        openClass(context, cls, null);
    }

    public static void openClass(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // startActivity from a non-Activity context, such as a service, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a result; context must be the Activity that receives it.
     */
    public static void openClassResult(Context context, Class<?> cls, int requestCode, Bundle extras) {
        // No NEW_TASK flag here: the result goes back to the calling Activity, and any other
        // context fails the cast.
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen that answers the intent's action (createUri) with its extras (createIntent).
     */
    public static void openClass(Context context, com.ralvomex.xlibs.core.bridge.intents.MallIntent mallIntent) {
        Intent intent = mallIntent.createIntent();
        // The action is whatever createUri returns; setPackage limits the match to this app's own
        // screens.
        intent.setAction(mallIntent.createUri(context));
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
