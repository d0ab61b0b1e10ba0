/*
 * An abstract WebViewClient with setters for both bind-result listener types, which
 * DeviceBindWebView forwards to its wrapped client.
 */
package cn.jalvovio.lib;

import android.webkit.WebViewClient;

import cn.jalvovio.lib.listeners.WebBindResultListener;
import cn.jalvovio.lib.listeners.WebBindResultNewListener;

public abstract class MiaoWebViewClient extends WebViewClient {
    public abstract void setWebBindResultListener(WebBindResultListener listener);
    public abstract void setWebBindResultNewListener(WebBindResultNewListener listener);
}
