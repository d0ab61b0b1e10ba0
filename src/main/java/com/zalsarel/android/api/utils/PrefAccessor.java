/*
 * Persists booleans and whole objects through the core library's store. saveObject writes the
 * object with Java serialization, encodes the bytes as unwrapped Base64 and saves the text under
 * the key, and getObject reverses those steps. Failures in either direction are printed and
 * swallowed, so a failed save stores nothing and a failed read returns null.
 */
package com.zalsarel.android.api.utils;

import android.util.Base64;

import com.zalsarel.android.api.MoSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SDK 的本地存储，存在 com.zalsarel.lib.core.utils.PrefAccessor 的文件里；对象序列化后按Base64文本保存。
 */
public class PrefAccessor {

    private static PrefAccessor instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PrefAccessor getInstance() {
        if (instance == null) {
            instance = new PrefAccessor();
        }
        return instance;
    }

    private com.zalsarel.lib.core.utils.PrefAccessor store() {
        // The store is fetched again on each call through MoSDK.getContext(), so it uses whatever
        // context is set at that moment.
        return com.zalsarel.lib.core.utils.PrefAccessor.getInstance(MoSDK.getContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        store().saveBoolean(key, value);
    }

    public void saveObject(String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream, so the byte array holds the whole object before
            // it is encoded.
            out.close();
            store().saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        String text = store().getString(key);
        // Blank or missing text skips decoding and returns null.
        if (TextUtil.isValidate(text)) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
