/*
 * Base screen that hosts a BridgeWebView and routes JavaScript calls to native code. initData
 * looks up the views, enables JavaScript and DOM storage, installs a client whose load events
 * drive the loading indicator, and registers the bridge handlers; subclasses set nativeHandler and
 * call loadUrl. The callback of the latest named call is cached so that onActivityResult can
 * answer the page later. Back steps through the web history before closing, and onDestroy detaches
 * and destroys the WebView.
 */
package com.sq580.lib.illnesscheck.ui.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sq580.jsbridge.BridgeHandler;
import com.sq580.jsbridge.BridgeWebView;
import com.sq580.jsbridge.CallBackFunction;
import com.sq580.jsbridge.DefaultHandler;
import com.sq580.jsbridge.utils.ILoadUrlStatus;
import com.sq580.lib.illnesscheck.R;
import com.sq580.lib.illnesscheck.ui.activity.base.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

import unnamed.BridgeActionHandler;
import unnamed.HistoryClearWebViewClient;

public abstract class BaseWvActivity extends BaseActivity {
    /**
     * 容器
     */
    protected RelativeLayout webviewParent;
    /**
     * WebView
     */
    protected BridgeWebView webView;
    /**
     * 加载进度条
     */
    protected AVLoadingIndicatorView loadingView;
    /**
     * js调用原生的事件处理
     */
    protected BridgeActionHandler nativeHandler;
    /**
     * js回调处理
     */
    protected CallBackFunction callback;
    /**
     * 是否开启视图的加载状态
     */
    public boolean loadingEnabled = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        webviewParent = findViewById(R.id.webview_parent_rl);
        webView = findViewById(R.id.bridgewebview);
        loadingView = findViewById(R.id.loading_view);

        // 设置启用js，必须
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置允许DOM存储
        webView.getSettings().setDomStorageEnabled(true);

        // The setter exists from API 16 on; false stops pages loaded from file URLs from reading
        // content from other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        HistoryClearWebViewClient client = new HistoryClearWebViewClient(webView);
        webView.setWebViewClient(client);
        // The listener's start and finish events toggle loadingView, unless loadingEnabled is
        // false.
        client.setILoadUrlStatus(new LoadStatusListener(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        //初始化原生bridge,并制定和js约定的event name
        webView.registerHandler("SQ580_NATIVE_CALL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //缓存此次对话回调
                callback = function;
                // The callback is cached before dispatch so that onActivityResult can reply to
                // this call; with no nativeHandler set, the call is stored but never answered
                // here.
                if (nativeHandler != null) {
                    nativeHandler.handleAction(data, function);
                }
            }
        });

        //设置无名氏的bridge处理器，用于处理没有指定event name的js消息
        webView.setDefaultHandler(new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Messages without an event name are logged and answered with "init".
                Log.i("[HOP]", "原生 WebViewJavascriptBridge 初始化完毕 event = " + data);
                //原生回js
                function.onCallBack("init");
            }
        });
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on together with the callback cached by the latest SQ580_NATIVE_CALL,
        // so the page receives the answer to that call.
        nativeHandler.onActivityResult(requestCode, resultCode, data, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webviewParent != null) {
            // The WebView is taken out of the view tree before destroy(), which WebView expects to
            // be called only once it has been detached.
            webviewParent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; with none left, the activity finishes, and either way
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示或隐藏loading
     */
    public void showLoading(Boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            // Hiding also fires the onLoadingFinished hook, which is empty here so subclasses can
            // override it.
            onLoadingFinished();
        }
    }

    protected void onLoadingFinished() {
    }


    /**
     * Static and holding the activity weakly, so the WebViewClient keeps no destroyed activity
     * reachable; events are dropped once the activity is gone or when loadingEnabled is false.
     */
    public static class LoadStatusListener implements ILoadUrlStatus {

        private WeakReference<BaseWvActivity> activityRef;

        public LoadStatusListener(BaseWvActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void loadStart() {
            BaseWvActivity activity = activityRef.get();
            if (activity != null && activity.loadingEnabled) {
                activity.showLoading(true);
            }
        }

        @Override
        public void loadFinish() {
            BaseWvActivity activity = activityRef.get();
            if (activity != null && activity.loadingEnabled) {
                activity.showLoading(false);
            }
        }
    }
}
