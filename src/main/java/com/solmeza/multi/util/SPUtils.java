/*
 * Stores and reads values in one private SharedPreferences file, choosing the typed call from the
 * runtime class of the value or of the default. The static context must be assigned before any
 * call, because each call opens the file through it.
 */
package com.solmeza.multi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 内部的键值存储；取值时按默认值的类型读出
 */
public class SPUtils {
    private static final String FILE_NAME = "solmeza_sp_data";
    public static Context context;

    private static SharedPreferences sp() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any type other than the five handled ones, including null, is stored as its String.valueOf
     * text, so a null value becomes the string "null".
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The default decides the read type, so a value put as an Integer must be read with an Integer
     * default. A mismatch throws ClassCastException, and a null or other-typed default returns
     * null without reading.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
