package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for androidx.localbroadcastmanager (not served from Maven Central), which the Nordic DFU
 * library calls: it hands every call on to the support library's LocalBroadcastManager (the same
 * in-process broadcasts), so both names reach one set of receivers.
 */
public final class LocalBroadcastManager {

    private final android.support.v4.content.LocalBroadcastManager support;

    private LocalBroadcastManager(Context context) {
        support = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        support.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        support.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return support.sendBroadcast(intent);
    }
}
