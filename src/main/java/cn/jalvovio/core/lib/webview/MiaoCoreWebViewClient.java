/*
 * Wraps a caller-supplied WebViewClient to watch a device-binding web flow and report its outcome.
 * onPageFinished inspects each URL: one containing "/success" reports 1 with any device_no found
 * in it, and one containing "/fail" reports -1. A load error reports -2. Each outcome goes to both
 * optional listeners before the page start, finish and error events are passed on to the wrapped
 * client.
 */
package cn.jalvovio.core.lib.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.lib.MiaoWebViewClient;
import cn.jalvovio.lib.listeners.WebBindResultListener;
import cn.jalvovio.lib.listeners.WebBindResultNewListener;

import java.util.Date;

public class MiaoCoreWebViewClient extends MiaoWebViewClient {

    private final String TAG = this.getClass().getSimpleName();
    private WebViewClient webViewClient;
    private WebBindResultListener mBindResultListener;
    private WebBindResultNewListener mBindResultNewListener;

    /**
     * The wrapped client is called on every forwarded event without a null check, so it must not
     * be null.
     */
    public MiaoCoreWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void setWebBindResultListener(WebBindResultListener listener) {
        this.mBindResultListener = listener;
    }

    @Override
    public void setWebBindResultNewListener(WebBindResultNewListener listener) {
        this.mBindResultNewListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewClient.onPageStarted(view, url, favicon);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MiaoLog.e("test", "url finish =====" + url + "  time: " + new Date());
        // Success is checked first, so a URL that contains both markers counts as success.
        if (url.contains("/success")) {//绑定成功调用
            // Asks a script bridge named local_obj to receive the page's HTML; that bridge has to
            // be registered on the WebView.
            view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
                    + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            bindResult = 1;
            setBindResponse(bindResult);
            String devices_no = null;
            // Takes the text between device_no= and the next &: "...success?device_no=AB12&t=1"
            // yields AB12, while a value at the end of the URL or an empty value leaves null.
            if (url.contains("device_no=")) {
                String patientString = url.substring(url.indexOf("device_no="));
                if (patientString.contains("&")) {
                    // Ten is the length of device_no=, so an & directly after it means an empty
                    // value, which is skipped.
                    if (("device_no=").length() < patientString.indexOf("&")) {
                        String sub = patientString.substring(("device_no=").length(), patientString.indexOf("&"));
                        devices_no = sub;
                    }
                }

            }
            // The older listener already received 1 above; the newer one gets the result together
            // with the parsed number.
            setBindResponse(bindResult, devices_no);
            Log.i(TAG, "设备绑定成功");
        } else {

            if (url.contains("/fail")) {//绑定失败调用
                Log.i(TAG, "设备绑定失败");
                bindResult = -1;
                setBindResponse(bindResult);
                setBindResponse(bindResult, null);
            }
        }

        webViewClient.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, and it is reported neither to the listeners nor
        // to the wrapped client.
        handler.cancel();

    }


    /**
     * Last reported outcome: 1 for success, -1 for failure or no result yet, -2 for a load error.
     */
    private int bindResult = -1;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.i(TAG, "页面出错了");
        // Load errors report -2 to both listeners before the wrapped client sees the error.
        bindResult = -2;

        setBindResponse(bindResult);
        setBindResponse(bindResult, null);

        webViewClient.onReceivedError(view, errorCode, description, failingUrl);

    }

    private void setBindResponse(int bindResult) {
        if (mBindResultListener != null) {
            mBindResultListener.setBindResult(bindResult);
        }
    }

    /**
     * patient_no receives the device_no value parsed in onPageFinished, or null.
     */
    private void setBindResponse(int bindResult, String patient_no) {
        if (mBindResultNewListener != null) {
            mBindResultNewListener.setBindResult(bindResult, patient_no);
        }
    }


}
