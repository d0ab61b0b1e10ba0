/*
 * Delegates to MiaoUtil.getStatusBarHeight, so it returns 0 when the framework dimension is
 * absent.
 */
package com.brisavan.util.utils;

import android.content.Context;

import com.brisavan.basewebview.utils.MiaoUtil;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 状态栏高度
     */
    public static int getStateBar(Context context) {
        return MiaoUtil.getStatusBarHeight(context);
    }
}
