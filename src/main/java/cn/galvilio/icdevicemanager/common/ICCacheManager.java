/*
 * Process-wide key-value cache backed by one SharedPreferences file named ICDMCACHE. It stores
 * strings, ints, floats, maps and lists. Maps and lists are written as JSON text and read back
 * through ICCommon's JSON converters. The instance is created lazily on first shared() call and
 * pulls its Context from ICConfigManager, so that context must be set first. Each setter commits
 * at once, and each getter falls back to an empty or zero default when preferences are unavailable
 * or the key is absent.
 */
package cn.galvilio.icdevicemanager.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICCacheManager {

    private static final Integer lock = 1;
    private static ICCacheManager sharedInstance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Creates and initialises the singleton inside the lock so concurrent first calls build only
     * one instance; init runs before the instance is returned.
     */
    public static ICCacheManager shared() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance  = new ICCacheManager();
                sharedInstance.init();
            }
        }
        return sharedInstance;
    }

    private void init() {
        // Depends on ICConfigManager already holding a Context; the same file is used by every
        // caller of this class.
        sharedPreferences = ICConfigManager.shared().getContext().getSharedPreferences("ICDMCACHE", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            editor = sharedPreferences.edit();
    }

    public void setStringValue(String key, String value) {
        if (editor == null)
            return;
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before this method returns; the
        // same applies to every setter below.
        editor.commit();
    }
    public String getStringValue(String key) {
        if (sharedPreferences == null)
            return "";
        // Missing keys read as the empty string, so callers cannot tell a stored "" from an absent
        // key.
        return sharedPreferences.getString(key, "");
    }
    public void setIntValue(String key, Integer value) {
        if (editor == null)
            return;
        // putInt takes a primitive int, so a null value fails while being unboxed here.
        editor.putInt(key, value);
        editor.commit();
    }
    public Integer getIntValue(String key) {
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getInt(key, 0);
    }
    public void setFloatValue(String key, float value) {
        if (editor == null)
            return;
        editor.putFloat(key, value);
        editor.commit();
    }
    public float getFloatValue(String key) {
        if (sharedPreferences == null)
            return 0.0f;
        return sharedPreferences.getFloat(key, 0.0f);
    }
    public void setDictValue(String key, Map<String, Object> map) {
        if (editor == null)
            return;
        // The map is stored as its JSON text; values must be types JSONObject can represent or
        // they will not read back as the same type.
        JSONObject jsonObject = new JSONObject(map);
        editor.putString(key, jsonObject.toString());
        editor.commit();
    }
    public Map<String, Object> getDictValue(String key) {
        if (sharedPreferences == null)
            return new HashMap<String, Object>();
        // A missing key defaults to "{}", which parses to an empty map; text that fails to parse
        // also yields an empty map after the stack trace.
        String jsonString = sharedPreferences.getString(key, "{}");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return ICCommon.json2map(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<String, Object>();
        }
    }
    public void setArrayValue(String key, List<Object> list) {
        if (editor == null)
            return;
        // Lists are stored the same way as maps, as JSON array text under the key.
        JSONArray jsonArray = new JSONArray(list);
        editor.putString(key, jsonArray.toString());
        editor.commit();
    }

    public List<Object> getArrayValue(String key) {
        if (sharedPreferences == null)
            return new ArrayList<Object>();
        // Defaults to "[]" so an absent key returns an empty list rather than null.
        String jsonString = sharedPreferences.getString(key, "[]");
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            return ICCommon.json2list(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<Object>();
        }
    }
}
