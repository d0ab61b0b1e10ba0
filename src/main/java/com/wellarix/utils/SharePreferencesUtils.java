/*
 * Saves and reads string and int values in one private SharedPreferences file named by
 * Constants.PKG_NAME. Writes use commit, which blocks until the value is stored, and its boolean
 * result is ignored.
 */
package com.wellarix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences util.
 */
public class SharePreferencesUtils {

    public static void setPreference(Context context, String key, String value)
    {
        SharedPreferences.Editor sp = sharedPreferenceObj(context).edit();
        sp.putString(key, value);
        sp.commit();
    }

    public static void setPreference(Context context, String key, int value)
    {
        SharedPreferences.Editor sp = sharedPreferenceObj(context).edit();
        sp.putInt(key, value);
        sp.commit();
    }

    public static String getPreferenceString(Context context, String key)
    {
        // A missing key returns "", which looks the same as a stored empty string.
        return sharedPreferenceObj(context).getString(key, "");
    }

    public static int getPreferenceInt(Context context, String key)
    {
        // A missing key returns 0, which looks the same as a stored zero.
        return sharedPreferenceObj(context).getInt(key, 0);
    }

    private static SharedPreferences sharedPreferenceObj(Context context)
    {
        return context.getSharedPreferences(Constants.PKG_NAME, Context.MODE_PRIVATE);
    }
}
