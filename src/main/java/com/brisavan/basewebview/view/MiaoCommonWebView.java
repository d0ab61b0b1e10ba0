/*
 * Web page container whose inflated layout supplies a title bar, progress bar, retry panel and
 * frame, while the WebView itself is created and configured only when init runs. Calls must follow
 * that order. Before init, loadUrl, addJavaScriptInterface and setWebChromeClient silently do
 * nothing, but setWebViewClient and the retry click use contentWebView directly. The retry panel
 * reloads the page only when Wi-Fi or mobile data is connected.
 */
package com.brisavan.basewebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavan.basewebview.BaseWebChromeClient;
import com.brisavan.basewebview.R;
import com.brisavan.basewebview.utils.NetworkUtil;

/**
 * webview控件
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MiaoCommonWebView extends MiaoBaseView implements IWebViewOperate , View.OnClickListener{

    public FrameLayout floatView;
    public RelativeLayout mErrorView;
    public ProgressBar progressBar;
    public FrameLayout layoutWebView;
    public RelativeLayout title_layout;
    public ImageView back, close;
    public TextView my_device;
    public TextView title;
    public WebView contentWebView = null;
    // Set once by init and checked by loadUrl and the setters that attach objects to the WebView.
    private boolean isInit;
    private String mLoadUrl;

    public MiaoCommonWebView(Context context) {
        super(context);
    }

    public MiaoCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Activity pa) {
        // The Activity argument is ignored; only the no-argument init runs.
        init();
    }

    @Override
    public void loadUrl(String url) {
        if (!isInit)
            return;

        // The URL is stored even when it is empty or null, but then nothing is loaded.
        mLoadUrl=url;
        if (!TextUtils.isEmpty(mLoadUrl)&&contentWebView != null) {
            contentWebView.loadUrl(mLoadUrl);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_layout;
    }

    @Override
    protected void findviews(View v) {
        title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        title_layout.setVisibility(View.VISIBLE);
        // From API 23 on, the title bar is fixed at 50dp high and given a top margin equal to the
        // status bar height, so it sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dip2px(mContext,50f));
            layoutParams.setMargins(0,getStateBar(),0,0);
            title_layout.setLayoutParams(layoutParams);
        }
        back = (ImageView) v.findViewById(R.id.back);
        close = (ImageView) v.findViewById(R.id.close);
        title = (TextView) v.findViewById(R.id.title);
        // These lookups search from this view rather than v; both work because inflate attached
        // the layout to this view.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        layoutWebView = (FrameLayout) findViewById(R.id.layoutWebView);
        mErrorView = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        floatView = (FrameLayout) findViewById(R.id.float_view);

        my_device = (TextView) findViewById(R.id.my_device);
    }



    @Override
    protected void setListener() {
        // Only the retry panel is wired here. Back, close and my_device get their listeners from
        // callers through the setBtn methods.
        mErrorView.setOnClickListener(this);
    }


    private void init() {
        // Repeated calls return at once, so the WebView is created, configured and added only
        // once.
        if (isInit) {
            return;
        }

        isInit = true;

        // The WebView is added to layoutWebView, which findviews must already have assigned.
        contentWebView = new WebView(mContext);

        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        layoutWebView.addView(contentWebView);

        // 支持js
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // 不使用缓存
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setTextZoom(100);

        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        contentWebView.getSettings().setAppCachePath(appCachePath);
        // 允许访问文件
        contentWebView.getSettings().setAllowFileAccess(true);
        // 开启 Application Caches 功能
        contentWebView.getSettings().setAppCacheEnabled(true);

        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The check is strictly greater than LOLLIPOP, so this runs from API 22 on; compatibility
        // mode lets secure pages load some insecure content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 支持缩放
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setDatabaseEnabled(true);
        contentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        contentWebView.removeJavascriptInterface("accessibility");
        contentWebView.removeJavascriptInterface("accessibilityTraversal");

    }

    private int getStateBar() {
        // Looks up the platform status_bar_height dimension by name. If it isn't found the
        // identifier is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public interface FloatViewListener {
        void floatData(String... data);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public FloatViewListener floatViewListener;

    public void addJavaScriptInterface(Object javaScript, String name) {
        // Null objects and calls before init are ignored. Otherwise the object is exposed to page
        // JavaScript under the given name.
        if (!isInit || javaScript == null)
            return;

        contentWebView.addJavascriptInterface(javaScript, name);
    }

    public void setWebChromeClient(BaseWebChromeClient client) {
        if (!isInit || client == null)
            return;
        // The client receives the progress bar and title view before it is attached.
        client.init(progressBar, title);
        contentWebView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        // Unlike the other setters, this has no isInit check, so it must be called after init.
        contentWebView.setWebViewClient(client);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.online_error_btn_retry) {
            // The retry panel reloads only when Wi-Fi or mobile data is connected; otherwise the
            // click does nothing.
            if (NetworkUtil.isNetworkAvailable(getContext())){
                contentWebView.reload();
            }
        }
    }

    public void setBtnBack(View.OnClickListener clickListener){
        back.setOnClickListener(clickListener);
    }

    public void setBtnMyDevice(View.OnClickListener clickListener){
        my_device.setOnClickListener(clickListener);
    }

    public void setBtnMyVisible(boolean visible){
        if (visible){
            my_device.setVisibility(View.VISIBLE);
        }else {
            my_device.setVisibility(View.GONE);
        }
    }

    public void setBtnClose(View.OnClickListener clickListener){
        close.setOnClickListener(clickListener);
    }

    /**
     * 根据手机分辨率从dp的单位转成为px
     */
    public int dip2px(Context context,float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 2.75 gives
        // 137.5 + 0.5, which becomes 138px.
        return (int) (dpValue * scale + 0.5f);
    }
}
