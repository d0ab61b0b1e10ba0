/*
 * Stores plain typed values under string keys in a private SharedPreferences file named by the
 * caller. Each put starts its own edit and applies it. Each get falls back to a fixed default of
 * "", false, 0 or 0f when the key is absent.
 */
package com.brisavan.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 包含基本参数类型接口封装
 */

public class BaseSp<T extends BaseSp> {

    /**
     * Assigned only by the two-argument constructor. An instance made with the no-argument
     * constructor has no file to read or write.
     */
    private SharedPreferences data;

    public BaseSp() {
    }

    public BaseSp(Context context, String cacheName) {
        data = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    /**
     * A null value is stored as "", so getString cannot tell a null value from an empty one. Any
     * other object is saved as its toString().
     */
    public void putString(String key, Object value) {
        String temp = "";
        if (value != null) {
            temp = value.toString();
        }
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        data.edit().putString(key, temp).apply();
    }

    public String getString(String key) {
        return data.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        data.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return data.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        data.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return data.getInt(key, 0);
    }

    public void putFloat(String key, float value) {
        data.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return data.getFloat(key, 0f);
    }

    public void putLong(String key, long value) {
        data.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return data.getLong(key, 0);
    }

    public void clear() {
        data.edit().clear().apply();
    }
}
