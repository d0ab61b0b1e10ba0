/*
 * Shows one web page in a WebView with JavaScript and DOM storage enabled, titled by the "title"
 * extra. The page is posted when "data" is given and loaded otherwise, and Back steps through the
 * page history before leaving the screen.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 通用网页：标题 "title"，地址 "url"；带 "data" 时以 POST 提交（支付收银台）
 */
public class WebActivity extends BaseActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findView();
    }

    @Override
    public void findView() {
        setTitle(getIntent().getStringExtra("title"), true);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, navigation stays inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The hook runs before the first load, so any interface a subclass adds is already present
        // for the first page.
        addJavascriptInterface(webView);
        String url = getIntent().getStringExtra("url");
        String data = getIntent().getStringExtra("data");
        if (url != null && data != null) {
            // The data string is encoded with the platform's default charset and sent as the POST
            // body. With no url, nothing is loaded.
            webView.postUrl(url, data.getBytes());
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 需要给页面脚本提供接口的子类在这里注册
     */
    protected void addJavascriptInterface(WebView webView) {
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
