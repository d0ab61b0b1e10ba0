/*
 * Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface (a push service; its jiguang SDK
 * is an Android AAR that needs its own push server). Only what the app calls: clearing the notifications
 * the app shows in the status bar, which Android's NotificationManager does.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    /**
     * Cancels all of the app's notifications; JPush clears only its own.
     */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
