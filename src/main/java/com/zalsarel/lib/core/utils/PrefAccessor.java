/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Each save opens an
 * editor and commits one value at once. Each getter takes an optional default as varargs: the
 * first element is used when present and any extras are ignored, otherwise a fixed fallback
 * applies.
 */
package com.zalsarel.lib.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefAccessor {
    private static final String PREFERENCE_NAME = "miya_session";
    private static PrefAccessor instance;
    private SharedPreferences mSharedPreferences;

    private PrefAccessor(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences file; contexts passed on later calls are
     * ignored.
     */
    public static PrefAccessor getInstance(Context context) {
        if (null == instance) {
            instance = new PrefAccessor(context);
        }

        return instance;
    }

    public void saveString(String key, String value) {
        // commit writes synchronously, and its success flag is discarded.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public void saveFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).commit();
    }

    public void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public String getString(String key, String... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getString(key, defValue[0]);
        } else {
            // With no default given, a missing key reads as an empty string.
            return mSharedPreferences.getString(key, "");
        }
    }

    public boolean getBoolean(String key, Boolean... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getBoolean(key, defValue[0]);
        } else {
            // The fallback is true, so an unset flag reads as enabled unless the caller passes
            // false.
            return mSharedPreferences.getBoolean(key, true);
        }
    }

    public int getInt(String key, Integer... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getInt(key, defValue[0]);
        } else {
            // A missing key reads as 0 when no default is given; the same holds for getFloat and
            // getLong.
            return mSharedPreferences.getInt(key, 0);
        }
    }

    public float getFloat(String key, Float... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getFloat(key, defValue[0]);
        } else {
            return mSharedPreferences.getFloat(key, 0);
        }
    }

    public long getLong(String key, Long... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getLong(key, defValue[0]);
        } else {
            return mSharedPreferences.getLong(key, 0);
        }
    }


}
