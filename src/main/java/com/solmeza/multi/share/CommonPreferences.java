/*
 * Wraps one SharedPreferences file in typed getters and setters for subclasses. init must run
 * first, because every other method goes through the sp field it sets. Each write is committed
 * with apply, so the new value is visible in memory at once and reaches disk in the background.
 */
package com.solmeza.multi.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个 SharedPreferences 文件的读写
 */
public class CommonPreferences {
    private SharedPreferences sp;

    protected void init(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The overload is chosen by the default's type, so a key must be read with the type it was
     * written with. Otherwise SharedPreferences throws ClassCastException.
     */
    protected String getValue(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    protected boolean getValue(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    protected int getValue(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    protected long getValue(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    protected void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    protected void setValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    protected void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    protected void setValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
