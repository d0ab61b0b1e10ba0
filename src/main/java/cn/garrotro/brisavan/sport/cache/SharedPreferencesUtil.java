/*
 * Wraps one private SharedPreferences file, opened from the application context, with typed save
 * and read overloads. Each save opens its own editor and applies it, so the disk write is
 * asynchronous and separate calls are never batched together. Each read returns the given default
 * when the key is missing.
 */
package cn.garrotro.brisavan.sport.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个SharedPreferences文件的读写
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getSharedPreferencesUtil(Context context, String name) {
        return new SharedPreferencesUtil(context, name);
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /** double 以其位模式存为long */
    public void save(String key, double value) {
        sp.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean read(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String read(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int read(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long read(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * A double is stored as a long, so it must be read back through this overload. Reading the
     * same key with read(key, long) returns the raw bits instead of the number; for example, 1.5
     * saved here reads back as exactly 1.5 only through this method.
     */
    public double read(String key, double defValue) {
        if (!sp.contains(key)) {
            return defValue;
        }
        return Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    /**
     * Removes every key in this file, including keys written through other objects opened on the
     * same name.
     */
    public void clear() {
        sp.edit().clear().apply();
    }
}
