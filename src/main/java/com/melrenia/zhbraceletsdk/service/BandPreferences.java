/*
 * Wraps a private SharedPreferences file that the constructor opens once; getBandName reads the
 * band name stored under a single key.
 */
package com.melrenia.zhbraceletsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 已保存的手环信息
 */
public class BandPreferences {
    private static final String NAME = "band_preferences";
    private static final String KEY_BAND_NAME = "band_name";
    private SharedPreferences preferences;

    public BandPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 已保存的手环名字，没有时为null
     */
    public String getBandName() {
        return preferences.getString(KEY_BAND_NAME, null);
    }
}
