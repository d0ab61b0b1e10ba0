/*
 * Hosts a store page in a MiaoCommonWebView and bridges it to native features: dialing,
 * payment-app hand-off, QR scanning, sharing, request signing and history navigation. Page scripts
 * call the methods marked @JavascriptInterface under the name "webview". Those calls arrive off
 * the main thread, so they either post numbered messages to mHandler, which BaseActivity and
 * handleMsg process, or wrap their UI work in runOnUiThread. The fields type and isJump, plus the
 * WebView's own back/forward history, decide what the back key, the back button and page-driven
 * back requests do.
 */
package com.brisavan.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisavan.basewebview.BaseActivity;
import com.brisavan.basewebview.capture.CaptureActivity;
import com.brisavan.basewebview.utils.MiaoSignUtil;
import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.brisavan.store.util.MiaoUtil;
import com.miaopuls.store.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MiaoStoreActivity extends BaseActivity {
    // Message code for a back-navigation request from the page; its obj carries the URL to return
    // to.
    private static final int GOBACKTOURL = 1016;
    // When 1, leaving the activity first sets result code 1; any other value just finishes.
    private int type = 0;
    // Set in onPageFinished when a URL containing "#/jump" finishes loading, and cleared only by
    // goBackJump after it skips the extra entry.
    private boolean isJump = false;

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case GOBACKTOURL:
                // msg.obj + "" turns the object into a string; a null obj becomes "null", which
                // matches no history URL.
                goBackInWebView(msg.obj + "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the field assigned before super.onCreate, so
        // miaoCommonWebView is already non-null if BaseActivity.onCreate reads it.
        setContentView(R.layout.activity_store);
        miaoCommonWebView = findViewById(R.id.wvStore);
        super.onCreate(savedInstanceState);
        MiaoUtil.setLightMode(this);
        miaoCommonWebView.setBtnMyVisible(false);
        miaoCommonWebView.setBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackJump();
            }
        });
        miaoCommonWebView.setBtnClose(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    setResult(1);
                } else {
                    finish();
                }
            }
        });
        // Every @JavascriptInterface method below is exposed to page scripts under the name
        // "webview".
        miaoCommonWebView.addJavaScriptInterface(this, "webview");
        miaoCommonWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // contains, not startsWith, is checked, and the number is taken from index 4
                // onward. For "tel:4001234" the number is "4001234". It is saved to preferences
                // under "phoneNumber", and true stops the WebView from loading the link.
                if (url.contains("tel:")) {
                    String phone = url.substring("tel:".length(), url.length());
                    phoneNumber = phone;
                    sp.edit().putString("phoneNumber", phone).commit();
                    callPhone();
                    return true;
                }
                try {
                    if (url.contains("alipays:") || url.contains("alipay")) {
                        /**
                         * 用intent启动拦截到的支付宝地址
                         */
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(url));
                            // The intent is started only if one of the resolved activities belongs
                            // to one particular package. Otherwise, or if the query throws, the
                            // WebView's default handling decides.
                            List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                                    intent,
                                    PackageManager.MATCH_ALL
                            );
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).activityInfo.packageName.equals("com.eg.android.AlipayGphone")) {
                                    startActivity(intent);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (url.startsWith("weixin://")) {
                        // This is started without a resolver check. If no app can handle it, the
                        // outer catch swallows the exception and the method returns true, so
                        // nothing loads.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        if (url.contains("miaohealth.net")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "https://www.miaohealth.net");
                            // Matching URLs are loaded again with an explicit Referer header.
                            // Other URLs are only passed on through the false return below.
                            view.loadUrl(url, extraHeaders);
                        }
                    }
                    return false;
                } catch (Exception e) {
                }
                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Loads that hit a certificate error are cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 在这里更新UI，显示网络请求错误
                Log.e(TAG, "errorCode==" + errorCode);
                // Only these four error codes swap in the error view. Other errors leave the
                // WebView visible.
                if (errorCode == -2 || errorCode == -6 || errorCode == -8 || errorCode == -11) {
                    miaoCommonWebView.mErrorView.setVisibility(View.VISIBLE);
                    miaoCommonWebView.layoutWebView.setVisibility(View.GONE);
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // pageUrl tracks the page now loading. Hiding any earlier error view lets a retry
                // show content again.
                pageUrl = url;
                miaoCommonWebView.mErrorView.setVisibility(View.GONE);
                miaoCommonWebView.layoutWebView.setVisibility(View.VISIBLE);
                Message messageReload = new Message();
                messageReload.what = 1005;
                mHandler.sendMessage(messageReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished never resets isJump, so it stays true until a back press consumes
                // it.
                if (url != null && url.contains("#/jump")) {
                    isJump = true;
                }
                super.onPageFinished(view, url);
            }
        });
        miaoCommonWebView.loadUrl(url);
    }

    @JavascriptInterface
    public void toShare(String json) {
        // The same message code is sent by detailShare. The listener then gets kind "1" with the
        // raw JSON, where detailShare passes "2" with a URL.
        Message messagePrePareShare = new Message();
        messagePrePareShare.what = 1004;
        mHandler.sendMessage(messagePrePareShare);
        if (floatViewListener != null) {
            floatViewListener.floatData("1", json);
        }
    }

    @JavascriptInterface
    public void closeShare(String json) {
        Log.i(TAG, "share closeShare====");
        Message messagePrePareShare = new Message();
        messagePrePareShare.what = 1005;
        mHandler.sendMessage(messagePrePareShare);
    }

    // A no-argument overload, so pages may call closeShare with or without an argument. Both send
    // message 1005.
    @JavascriptInterface
    public void closeShare() {
        Log.i(TAG, "share closeShare====");
        Message messagePrePareShare = new Message();
        messagePrePareShare.what = 1005;
        mHandler.sendMessage(messagePrePareShare);
    }

    @JavascriptInterface
    public void detailShare(String url) {
        Log.i(TAG, "share url====" + url);
        Message messagePrePareShare = new Message();
        messagePrePareShare.what = 1004;
        mHandler.sendMessage(messagePrePareShare);
        if (floatViewListener != null) {
            floatViewListener.floatData("2", url);
        }
    }

    @JavascriptInterface
    public void startScanCode() {
        Log.e(TAG, "startScanCode");
        Intent intent = new Intent(MiaoStoreActivity.this,
                CaptureActivity.class);
        // The scan result comes back through onActivityResult with request code 1001.
        startActivityForResult(intent, 1001);
    }

    @JavascriptInterface
    public void backToDetail(String ids) {
        // The request goes through mHandler because history navigation must run on the main
        // thread, while bridge calls arrive on a background thread.
        Message msg = Message.obtain();
        msg.what = GOBACKTOURL;
        msg.obj = ids;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public String getSDKVersion() {
        Log.e(TAG, "getSDKVersion");
        mHandler.sendEmptyMessage(1003);
        // Always returns the fixed string "1001", after posting message 1003.
        return "1001";
    }

    @JavascriptInterface
    public String getSignJson(String json, int salt) {
        // Gives an empty string unless isPageOf accepts the activity's url. Otherwise the JSON is
        // signed with opensecret and the caller's salt.
        if (!isPageOf(url)) {
            return "";
        }
        return MiaoSignUtil.getInstance().getMiaoSign(json, opensecret, salt);
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        phoneNumber = phone;
        // The number from the page replaces the stored phoneNumber before the shared callPhone
        // routine runs.
        callPhone();
    }

    @JavascriptInterface
    public void scanCode() {
        startScanCode();
    }

    @JavascriptInterface
    public void webviewGoback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (miaoCommonWebView != null) {
                    // Unlike goBackJump, this takes a single history step and ignores isJump.
                    if (miaoCommonWebView.contentWebView.canGoBack()) {
                        miaoCommonWebView.contentWebView.goBack();
                    } else {
                        if (type == 1) {
                            setResult(1);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void currentPage(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides close on pages whose name contains "home" ("newshome" already matches
                // that). Elsewhere close appears only when isCloseBtnEnable allows it.
                if (name != null && (name.contains("home") || name.contains("newshome"))) {
                    miaoCommonWebView.close.setVisibility(View.GONE);
                } else {
                    if (isCloseBtnEnable) {
                        miaoCommonWebView.close.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void finishClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void goBackInWebView(String url) {
        if (miaoCommonWebView == null || miaoCommonWebView.contentWebView == null) {
            return;
        }
        // The loop walks back one entry at a time from the current page and jumps to the nearest
        // earlier entry whose URL equals url exactly. With current index 3, offset -1 checks item
        // 2, -2 checks item 1, and so on. If nothing matches, the loop ends when
        // canGoBackOrForward fails and no navigation happens.
        WebBackForwardList history = miaoCommonWebView.contentWebView.copyBackForwardList();
        int index = -1;
        while (miaoCommonWebView.contentWebView.canGoBackOrForward(index)) {
            Log.e("tag", "history.getItemAtIndex(history.getCurrentIndex() + index).getUrl()====" + history.getItemAtIndex(history.getCurrentIndex() + index).getUrl());
            if (history.getItemAtIndex(history.getCurrentIndex() + index).getUrl().equals(url)) {
                miaoCommonWebView.contentWebView.goBackOrForward(index);
                break;
            }
            index --;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "isJump====" + isJump);
        // The back key is always consumed here, so the system default of finishing the activity
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackJump();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackJump() {
        // With history [list, detail, detail#/jump] and isJump set, one press goes back twice,
        // landing on list. The second step happens only if history still allows it, and the flag
        // is cleared so later presses step once.
        if (miaoCommonWebView.contentWebView.canGoBack()) {
            miaoCommonWebView.contentWebView.goBack();
            // 商品通过webview内部路由触发的页面时，点击返回事件，返回上级页面。
            if (isJump && miaoCommonWebView.contentWebView.canGoBack()) {
                isJump = false;
                miaoCommonWebView.contentWebView.goBack();
            }
            mHandler.sendEmptyMessage(1005);
        } else {
            if (type == 1) {
                setResult(1);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // All views are detached from the window's decor view before the activity finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
