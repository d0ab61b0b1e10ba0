package com.dallavan.hcn.pub.activity.familydoctor;

import android.text.TextUtils;

/**
 * ImageUrlUtil
 */
public class ImageUrlUtil {

    /**
     * 网络服务器地址+图片id
     *
     * @param httpHead 网络服务器地址
     * @param tail     图片id
     * @return 生成的图片地址
     */
    public static String getUrl(String httpHead, String tail) {
        // A null or empty id gives null rather than the bare server address.
        if (TextUtils.isEmpty(tail))
            return null;
        return httpHead + tail;
    }


    /**
     * 网络服务器地址+图片id
     *
     * @param httpHead 网络服务器地址
     * @param id       图片id
     * @return 生成的图片地址
     */
    public static String getUrl(String httpHead, long id) {
        // An id of zero is treated as absent and gives null.
        if (id == 0)
            return null;
        return httpHead + id;
    }


}
