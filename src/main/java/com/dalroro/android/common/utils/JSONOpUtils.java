/*
 * Wraps org.json reads and writes so that a null object, a missing key or a mismatched type gives
 * "", 0, false or null instead of an exception. It also turns a JSONArray into a typed list
 * through fastjson.
 */
package com.dalroro.android.common.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * org.json 的取值与填值，缺少或类型不符时给空值而不抛出。
 */
public class JSONOpUtils {

    /**
     * A JSONException from put, for example for a non-finite number, is logged under this class's
     * tag and the write is dropped.
     */
    public static void addObjToJSONObject(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            LogCat.e("JSONOpUtils", "addObjToJSONObject " + key, e);
        }
    }

    public static Object getObject(JSONObject object, String key) {
        return object == null ? null : object.opt(key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static String getStringData(JSONObject object, String key) {
        // isNull is true for a missing key and for an explicit JSON null, which optString would
        // render as the text "null"; both cases give "".
        return object == null || object.isNull(key) ? "" : object.optString(key);
    }

    public static int getIntData(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static boolean getBoleanData(JSONObject object, String key) {
        return object != null && object.optBoolean(key);
    }

    /**
     * 数组的每项按字段名填入 className 的对象
     */
    public static <T> ArrayList<T> jsonToList(JSONArray array, Class<T> className) {
        // The array is written out as text and parsed again by fastjson; a null parse result
        // becomes an empty list.
        List<T> list = JSON.parseArray(array.toString(), className);
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }
}
