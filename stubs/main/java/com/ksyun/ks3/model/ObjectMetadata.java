package com.ksyun.ks3.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the KS3 SDK's ObjectMetadata (not served by a registry): the user metadata sent with
 * an object as x-kss-meta-* headers.
 */
public class ObjectMetadata {

    private final Map<String, String> userMeta = new LinkedHashMap<>();

    public void addUserMeta(String key, String value) {
        userMeta.put(key, value);
    }

    public Map<String, String> getUserMeta() {
        return userMeta;
    }
}
