package com.brarivik.base_module.ui;

/**
 * 加载中布局的设置（SDKUtils.init 设置）
 */
public class LoadingAndRetryManager {

    /**
     * 加载中布局 ID
     */
    public static int BASE_LOADING_LAYOUT_ID;
}
