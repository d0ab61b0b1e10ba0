/*
 * Hosts a symptom self-check web page in a WebView and keeps navigation inside it. findView
 * configures the action bar and the WebView. onCreate loads the start page only afterwards,
 * because the WebView field is assigned in findView. Both the action bar back button and the
 * hardware back key step back through the WebView history before leaving the activity. Load errors
 * swap in an empty view whose retry reloads the page, and cookies are cleared when the activity is
 * destroyed.
 */
package com.dallavan.hcn.pub.activity.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * @Title:症状自查
 */
public class SymptomActivity extends BaseActivity {

    private WebView web_symptom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom);
        findView();
        // Must follow findView; calling it earlier would dereference a null web_symptom.
        web_symptom.loadUrl("http://203.0.113.20:14188/intelligenceserver/view/index");
    }


    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("症状自查");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                if (web_symptom.canGoBack()) {
                    web_symptom.goBack();
                } else {
                    back();
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        web_symptom = (WebView) findViewById(R.id.web_symptom);
        // 设置属性
        web_symptom.getSettings().setJavaScriptEnabled(true);
        web_symptom.getSettings().setDomStorageEnabled(true);
        web_symptom.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        addJavascriptInterface(web_symptom);
        web_symptom.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_symptom.requestFocus();
        web_symptom.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        web_symptom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with this prefix are consumed and nothing is loaded. Every other URL is
                // loaded into this same WebView, and returning true keeps the system from handing
                // it to another app.
                if (url.startsWith("bsmedical://getDeptInfo?dept_name=")) {
                    return true;
                }
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The retry callback hides the loading view and reloads the page in the WebView
                // that reported the error.
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoadView();
                        view.reload();
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Empty hook that findView calls before the clients are set. A subclass may override it to
     * register JavaScript bridges on the WebView.
     */
    protected void addJavascriptInterface(WebView webView) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the action bar back action: consumes the back key while the WebView has history,
        // otherwise falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_symptom.canGoBack()) {
            web_symptom.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**用于webview清除cookie*/
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
