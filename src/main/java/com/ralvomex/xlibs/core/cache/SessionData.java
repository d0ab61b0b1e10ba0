/*
 * Stores single values in one private SharedPreferences file reached through the application
 * context, so every context shares the same store. setObject picks the typed put from the value's
 * runtime class, and getObject picks the typed get from the default's class. The two must agree: a
 * value stored as an Integer must be read back with an Integer default.
 */
package com.ralvomex.xlibs.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the app keeps between screens and runs (such as the last located position under
 * "SP_LATITUDE" and "SP_LONGITUDE"). A value is read back with the type of the default given.
 */
public class SessionData {

    private static final String NAME = "session_data";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setObject(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Null removes the key, so a later getObject returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Double and every other type is stored as its toString text.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The value stored under key, or defaultValue when there is none.
     */
    public static Object getObject(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        // The read type follows the default, not what was stored; SharedPreferences throws
        // ClassCastException when the stored type differs from the typed getter used.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Double) {
            // Doubles come back from their text: storing 1.5 writes "1.5", and reading with a
            // Double default parses it back to 1.5.
            return Double.valueOf(sp.getString(key, defaultValue.toString()));
        }
        // A null default, or one of any other type, reads the value as a string.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
