/*
 * An in-memory key/value store shared by the whole process; every access is synchronized on the
 * single instance.
 */
package com.android.mltcode.blecorelib.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行期间的设置，如自动重连
 */
public class Settings {
    private static final Settings instance = new Settings();
    private final Map<String, Object> values = new HashMap<>();

    public static Settings getInstance() {
        return instance;
    }

    public synchronized void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public synchronized void putInt(String key, int value) {
        values.put(key, value);
    }

    public synchronized boolean getBoolean(String key) {
        // A missing key, or a value stored under another type, reads as false.
        return Boolean.TRUE.equals(values.get(key));
    }

    public synchronized int getInt(String key) {
        Object value = values.get(key);
        // A missing key or a non-integer value gives 0, for example after putBoolean on the same
        // key.
        return value instanceof Integer ? (Integer) value : 0;
    }
}
