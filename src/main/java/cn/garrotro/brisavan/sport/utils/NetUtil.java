/*
 * Reports whether a network is available by delegating to NetworkUtil.isNetworkAvailable with the
 * given context.
 */
package cn.garrotro.brisavan.sport.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetUtil {

    /**
     * 是否有可用网络
     */
    public static boolean chackNetStatus(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
