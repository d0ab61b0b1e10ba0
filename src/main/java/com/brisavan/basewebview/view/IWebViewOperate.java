package com.brisavan.basewebview.view;

import android.app.Activity;

/**
 * <p>
 * webview基本操作类
 */

public interface IWebViewOperate {

    /**
     * 必须首先调用此方法
     */
    void init(Activity pa);

    /**
     * 加载url
     */
    void loadUrl(String url);


}
