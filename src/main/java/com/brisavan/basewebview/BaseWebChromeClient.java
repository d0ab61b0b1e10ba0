/*
 * Mirrors a WebView's loading progress and page title into views given through init. Until init
 * runs, both fields are null and the callbacks only call super.
 */
package com.brisavan.basewebview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * webview的进度条与标题
 */
public class BaseWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;
    private TextView title;

    public void init(ProgressBar progressBar, TextView title) {
        this.progressBar = progressBar;
        this.title = title;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar == null) {
            return;
        }
        // Hides the bar at 100; any lower value shows it again, so a new load brings it back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String str) {
        super.onReceivedTitle(view, str);
        // A null title leaves the text as it was.
        if (title != null && str != null) {
            title.setText(str);
        }
    }
}
