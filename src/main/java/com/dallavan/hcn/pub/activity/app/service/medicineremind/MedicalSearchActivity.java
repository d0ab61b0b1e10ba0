/*
 * Exposes itself to page JavaScript under the name client. When the page calls funMedicalName, the
 * name is posted as a MedicalNameEvent and the screen closes.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

public class MedicalSearchActivity extends WebActivity {
    @Override
    protected void addJavascriptInterface(WebView webView) {
        webView.addJavascriptInterface(this, "client");
    }

    @JavascriptInterface
    public void funMedicalName(final String drugName) {
        // JavaScript bridge calls arrive off the main thread, so posting the event and finishing
        // are moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MedicalNameEvent(drugName));
                finish();
            }
        });

    }
}
