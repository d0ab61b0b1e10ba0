package com.solmeza.multi.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON 与对象互转
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null when the text is not JSON of the given shape.
     */
    public static <T> T analysisJsonToObject(String json, Class<T> clz) {
        try {
            // Gson also returns null for null or empty text, so callers must check for null either
            // way.
            return gson.fromJson(json, clz);
        } catch (JsonSyntaxException e) {
            DebugLog.d("json error: " + e.getMessage());
            return null;
        }
    }
}
