/*
 * A composite view that inflates a layout holding a WebView and a loading overlay, then sets up
 * the WebView for the device-binding pages. The inner webViewClient shows and hides the spinner
 * and overlay. It is wrapped by the client that MiaoApplication.getMiaoCoreWebViewClient returns,
 * and only that wrapper is set on the WebView. The wrapper also takes the bind-result listeners.
 * The spinner starts when a page starts loading. It stops on page finish, on an error, or when
 * progress reaches 100 with a title. The host should forward onResume, onPause and destroy from
 * its own lifecycle.
 */
package cn.jalvovio.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalvovio.lib.listeners.WebBindResultListener;
import cn.jalvovio.lib.listeners.WebBindResultNewListener;

@SuppressLint("JavascriptInterface")
public class DeviceBindWebView extends LinearLayout {
    private final String TAG = getClass().getSimpleName();
    private WebView webview;

    private RelativeLayout progress_layout;
    private ImageView iv_loading;
    private RotateAnimation rotateAnimation;
    /**
     * Nothing in this class reassigns it, so setDeviceSn forwards its initial value as is.
     */
    private String Functional_id = "";
    /**
     * Wrapper around webViewClient and the client actually installed on the WebView; both listener
     * setters go through it and do nothing if it is null.
     */
    private MiaoWebViewClient miaoWebViewClient;

    private Context mContext;

    /**
     * Only the XML-inflation constructor exists; initView runs here, so the WebView and overlay
     * are ready as soon as construction returns.
     */
    public DeviceBindWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context, attrs);
    }

    /**
     * resumeTimers applies to every WebView in the process, not just this one, so it pairs with
     * onPause from the host's lifecycle.
     */
    public void onResume() {
        if (null != webview) {
            webview.resumeTimers();
        }
    }

    /**
     * pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the process.
     */
    public void onPause() {
        if (null != webview) {
            webview.pauseTimers();
        }
    }

    /**
     * Never set on the WebView directly; it reaches the WebView only through the wrapper built in
     * initView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // findViewById returns null when the layout lacks that id, so the overlay steps are
            // skipped instead of failing.
            if (null != progress_layout) {
                progress_layout.setVisibility(VISIBLE);
                startLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != progress_layout) {
                progress_layout.setVisibility(GONE);
                endLoading();
            }
        }

        // This overload is delivered for subresource failures as well as the main page, so any
        // failed resource hides the overlay.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (null != progress_layout) {
                endLoading();
                progress_layout.setVisibility(GONE);
            }
        }
    };


    /**
     * The layout binddevice_webview and the ids progress_layout, webview and iv_loading are looked
     * up by name in the host package, so the app must ship them. The wrapper is built first; this
     * works because field initializers, including webViewClient, run before the constructor body.
     */
    private void initView(Context context, AttributeSet attrs) {
       miaoWebViewClient = MiaoApplication.getMiaoCoreWebViewClient(webViewClient);
        // Passing this as root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(context).inflate(getResources().getIdentifier("binddevice_webview", "layout", context.getPackageName()), this);
        progress_layout = (RelativeLayout) findViewById(getResources().getIdentifier("progress_layout", "id", context.getPackageName()));
        webview = (WebView) findViewById(getResources().getIdentifier("webview", "id", context.getPackageName()));

        // Replaces the whole user agent with a fixed string rather than appending to the default
        // one.
        webview.getSettings().setUserAgentString("TestUserAgent");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();
        webview.getSettings().setSupportZoom(true); //设置支持缩放
        webview.getSettings().setDomStorageEnabled(true);//开启dom储存
        // getDir creates the directory if needed and returns it with the platform's app_ prefix on
        // the name.
        String databasePath = webview.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(databasePath);
        // Exposed to page scripts as the global object local_obj.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        // The wrapper is installed here, not webViewClient, so the wrapper decides which callbacks
        // reach the overlay logic.
        webview.setWebViewClient(miaoWebViewClient);
        //设置编码
        webview.getSettings().setDefaultTextEncodingName("UTF-8");


        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        iv_loading = (ImageView) findViewById(getResources().getIdentifier("iv_loading", "id", context.getPackageName()));
        // Pivots at the icon's center (0.5 of its own width and height) so it spins in place.
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // A second path that hides the overlay, driven by load progress rather than by
        // onPageFinished.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only exactly 100 counts; a null title at 100 leaves the overlay for
                // onPageFinished to hide.
                if (newProgress == 100) {
                    if (view.getTitle() != null) {
                        endLoading();
                        if (null != progress_layout) {
                            progress_layout.setVisibility(GONE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });

        //添加js交互接口类，别名 demo
        webview.addJavascriptInterface(new Object() {
            public void clickOnAndroid(String name, String age) {
            }
        }, "demo");
    }

    final class InJavaScriptLocalObj {
        public void showSource(String html) {

        }
    }

    /**
     * 设置设备码
     */
    public void setDeviceSn(String deviceSn) {
        // Must be called after construction, because it passes the WebView created in initView
        // together with Functional_id.
        MiaoApplication.setDeviceSn(webview, deviceSn, Functional_id);
    }

    /**
     * 返回
     */
    public void goBack() {
        if (webview != null) {
            webview.goBack();
        }
    }

    /**
     * setWebContentsDebuggingEnabled is static and affects every WebView in the app. It exists
     * from API 19, hence the version check; the null check only gates the call.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void setWebViewDebug(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.webview != null) {
                WebView.setWebContentsDebuggingEnabled(enable);
            }
        }
    }

    /**
     * Returns false when there is no WebView, so a host back-press handler can fall through to its
     * default.
     */
    public boolean canGoBack() {
        boolean result = false;
        if (webview != null) {
            result = webview.canGoBack();
        }
        return result;
    }

    /**
     * Call this last, after the host no longer uses this view.
     */
    public void destroy() {
        if (webview != null) {
            webview.destroy();
        }
    }

    /**
     * Reconfigures the shared animation each time before starting it, so repeated calls restart it
     * with the same settings.
     */
    public void startLoading() {
        if (rotateAnimation != null && iv_loading != null) {
            iv_loading.setVisibility(VISIBLE);
            /* 匀速转动 */
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // With 1000 repeats the icon turns 1001 times at 600 ms each, about 600.6 s, before
            // stopping on its own.
            rotateAnimation.setRepeatCount(1000);
            // 设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(600);
            iv_loading.startAnimation(rotateAnimation);
        }
    }

    /**
     * clearAnimation is needed because setFillAfter keeps the last rotation applied after cancel.
     */
    public void endLoading() {
        if (rotateAnimation != null && iv_loading != null) {
            rotateAnimation.cancel();
            iv_loading.clearAnimation();
            iv_loading.setVisibility(GONE);
        }
    }

    public void setBindResultListener(WebBindResultListener bindResultListener) {
        if (miaoWebViewClient != null) {
            miaoWebViewClient.setWebBindResultListener(bindResultListener);
        }
    }

    public void setBindResultNewListener(WebBindResultNewListener bindResultNewListener) {
        if (miaoWebViewClient != null) {
            miaoWebViewClient.setWebBindResultNewListener(bindResultNewListener);
        }
    }
}
