/*
 * Stores a set as one JSON array string under a key in a private preferences file, and rebuilds
 * the set with Gson one element at a time.
 */
package com.brarivik.s_ecg_module.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SharedPreferences 存取：对象集合以 JSON 数组保存
 */
public class SPUtils {

    private static final Gson GSON = new Gson();

    public static <T> Set<T> getDataSet(Context context, String fileName, String key, Class<T> cls) {
        Set<T> set = new LinkedHashSet<>();
        String json = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
        // A missing key gives an empty set. Stored text that is not a JSON array makes
        // getAsJsonArray throw.
        if (json == null) {
            return set;
        }
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            // Elements that are equal under cls's equals collapse into one, and insertion order
            // follows the array.
            set.add(GSON.fromJson(element, cls));
        }
        return set;
    }

    public static <T> void setDataSet(Context context, String fileName, String key, Set<T> set) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, GSON.toJson(set));
        // apply writes to disk asynchronously, but the new value can be read back at once.
        editor.apply();
    }
}
