/*
 * Stand-in for the JsBridge library's BridgeWebViewClient (com.sq580.jsbridge, not served by a
 * registry). On each finished page it installs the page side of the bridge (window.WebViewJavascriptBridge,
 * on top of the Java object BridgeWebView registers), and it reports page start and finish to the
 * ILoadUrlStatus the screen sets.
 */
package com.sq580.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sq580.jsbridge.utils.ILoadUrlStatus;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;
    private ILoadUrlStatus loadUrlStatus;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public void setILoadUrlStatus(ILoadUrlStatus loadUrlStatus) {
        this.loadUrlStatus = loadUrlStatus;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadUrlStatus != null) {
            loadUrlStatus.loadStart();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.loadUrl("javascript:" + BridgeWebView.PAGE_BRIDGE_JS);
        if (loadUrlStatus != null) {
            loadUrlStatus.loadFinish();
        }
    }
}
