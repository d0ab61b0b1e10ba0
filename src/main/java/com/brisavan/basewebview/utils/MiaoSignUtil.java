/*
 * Lazily created singleton whose only operation forwards the JSON text, salt key and digest type
 * unchanged to SignUtil.getSign.
 */
package com.brisavan.basewebview.utils;

/**
 * 签名工具类
 */

public class MiaoSignUtil {

    private static MiaoSignUtil instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MiaoSignUtil getInstance() {
        if (instance == null) {
            instance = new MiaoSignUtil();
        }
        return instance;
    }

    private final String TAG = getClass().getSimpleName();

    private MiaoSignUtil() {
    }

    /**
     * 获取签名
     */
    public String getMiaoSign(String sortJson, String key, int signtype) {
        return SignUtil.getSign(sortJson, key, signtype);
    }

}
