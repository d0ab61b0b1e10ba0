/*
 * Wraps the private SharedPreferences file qn_sdk_config in one lazily created instance for
 * reading and writing longs. getInstance keeps the application context of the first caller and
 * ignores later contexts.
 */
package com.yolanda.health.qnblesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("qn_sdk_config", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        editor.putLong(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
