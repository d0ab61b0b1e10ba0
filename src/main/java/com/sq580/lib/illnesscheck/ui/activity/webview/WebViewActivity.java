/*
 * Loads the URL passed in the WebViewUrl extra and gives it the native bridge handler only when it
 * is the bundled asset page.
 */
package com.sq580.lib.illnesscheck.ui.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.sq580.lib.illnesscheck.R;

import unnamed.WebViewBridgeHandler;

public class WebViewActivity extends BaseWvActivity {
    private String url;

    public static void start(FragmentActivity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("WebViewUrl", url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_webview;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        super.readExtras(bundle);
        // getString with a default returns "" when the key is missing or mapped to null, so url is
        // never null when initViews runs.
        url = bundle.getString("WebViewUrl", "");
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // A prefix match also accepts that page followed by a query or fragment; any other URL
        // leaves nativeHandler null.
        if (url.startsWith("file:///android_asset/pages/mute/index.html")) {
            nativeHandler = new WebViewBridgeHandler(this);
        }
        loadUrl(url);
    }
}
