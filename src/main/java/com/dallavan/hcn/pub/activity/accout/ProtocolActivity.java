/*
 * Shows the user agreement in a WebView, loaded from the base URL given by Constants.getHcnUrl()
 * with "protocol.html" appended.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.os.Bundle;
import android.webkit.WebView;

import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findView();
    }

    @Override
    public void findView() {
        setTitle("用户协议", true);
        ((WebView) findViewById(R.id.webview)).loadUrl(Constants.getHcnUrl() + "protocol.html");
    }
}
