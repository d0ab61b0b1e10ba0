/*
 * Shows a web page for the current family member in an inherited WebView, with the member switch
 * set up by findChangePatient from the title. A visit is logged when a user name is supplied.
 */
package com.dallavan.hcn.pub.activity.webview;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 可切换家庭成员的网页（报告查询、服务券、健康信息等）："title" 标题，"url" 当前成员的页面；
 * 标题栏的切换按钮换成员后按标题重建地址（BaseActivity.findChangePatient）。
 * 带 "username"、"idcard" 时记一次访问（countClickNum）。
 */
public class WebChangePatientActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_change_patient);
        findView();
    }

    @Override
    public void findView() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        findChangePatient(title);
        // JavaScript and DOM storage are turned on, and a plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        String username = getIntent().getStringExtra("username");
        if (username != null) {
            countClickNum(title, url, username, getIntent().getStringExtra("idcard"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
