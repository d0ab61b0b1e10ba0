package com.dallavan.hcn.pub.activity.app.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;

import java.util.HashMap;

@SuppressLint("setJavaScriptEnabled")
public class PaymentTomolianWebActivity extends BaseActivity {
    /**
     * Loading overlay; it is hidden in onPageFinished.
     */
    private RelativeLayout rl_web_pb;
    private ImageView mImageView;// 状态加载动画图片
    /**
     * Taken from loadingIv's background; it is started in initLoadingAnimation and stopped when a
     * page finishes loading.
     */
    private AnimationDrawable mAnimation;
    String url, title;
    WebView web;
    private String data;
    /**
     * Read from the "Key1" extra, defaulting to -1. A value of 2 opens AppointHistroyActivity with
     * type 1 and 3 broadcasts "reloadData". 1 sends PMStayPayFragment.ACTION_PAY, but only from
     * MupayClose. Any other value just finishes.
     */
    private int fromWhere;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview1);
        url = getIntent().getStringExtra("url");
        // title must be read before findView, which copies it into the action bar.
        title = getIntent().getStringExtra("title");
        fromWhere = getIntent().getIntExtra("Key1", -1);//入口来源
        // findView creates web and attaches the client and JS bridge, so it has to run before
        // postUrl.
        findView();
        initLoadingAnimation();
        data = getIntent().getStringExtra("data");
        Log.i("hcn", data.toString());
        if (!StringUtil.isEmpty(url)) {
            // The data string is sent as the POST body in the platform default charset. When url
            // is empty nothing loads, and the loading overlay stays up.
            web.postUrl(url, data.getBytes());
        }
    }

    private void initLoadingAnimation() {
        mImageView = (ImageView) findViewById(R.id.loadingIv);
        mAnimation = (AnimationDrawable) mImageView.getBackground();
        // Deferring start() through post runs it once the ImageView is attached, rather than
        // during onCreate.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mAnimation.start();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(title);
        // Same fromWhere handling as onKeyDown, so both back paths leave the same way.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                if (fromWhere == 2) {
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (fromWhere == 3) {
                    sendBroadcast(new Intent("reloadData"));
                }
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        web = (WebView) findViewById(R.id.webview);
        rl_web_pb = (RelativeLayout) findViewById(R.id.rl_web_pb);
        WebSettings set = web.getSettings();
        set.setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setAllowFileAccess(false);
        web.setWebViewClient(new MyWebViewClient());
        MuTest jsObject = new MuTest(this);
        // Exposes MuTest to page scripts as window.mupay, which is how the page reaches
        // MupayClose.
        web.addJavascriptInterface(jsObject, "mupay");

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; other keys keep their default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (fromWhere == 2) {
            Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (fromWhere == 3) {
            sendBroadcast(new Intent("reloadData"));
        }
        finish();
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page; hiding and stopping again after the first one has no
            // further effect.
            rl_web_pb.setVisibility(View.GONE);
            mAnimation.stop();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            Log.e("url", url);
            if (url.startsWith("weixin://")) {
                try {
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    if (hitTestResult == null) {
                        return false;
                    }
                    if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(PaymentTomolianWebActivity.this).setTitle("支付中心").setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return true;
                }
            }

            else if (url.startsWith("http") || url.startsWith("https")) {
                PayTask alipay = new PayTask(PaymentTomolianWebActivity.this);
                // The SDK checks whether the URL is an H5 payment and, if so, handles it itself.
                // The callback's return URL is loaded back into the page on the UI thread, because
                // WebView calls must run there.
                boolean isIntercepted = alipay.payInterceptorWithUrl(url, true,
                        new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel result) {
                                final String url = result.getReturnUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    PaymentTomolianWebActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(url);
                                        }
                                    });
                                }
                            }
                        });
                if (!isIntercepted) {
                    // URLs the SDK does not take are reloaded by hand with a Referer header.
                    // Returning true cancels the WebView's own load, which would not carry that
                    // header.
                    HashMap<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", Constants.MOLIAN_REFERER_WEIXIN);
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }

            // Links with any other scheme are blocked.
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (web != null) {
            // Child views are removed before destroy(). Any Throwable from destroy() is swallowed
            // so teardown still completes, and web is nulled so it cannot be used again.
            web.removeAllViews();
            try {
                web.destroy();
            } catch (Throwable e) {

            }
            web = null;
        }
    }

    /**
     * Object bound as "mupay"; its annotated methods run on the WebView's JavaScript thread, not
     * the UI thread.
     */
    private class MuTest {
        private Context mContext;

        public MuTest(Context c) {
            mContext = c;
        }

        //html调用方法
        @JavascriptInterface
        public void MupayClose() {
            // This global broadcast and the toast go out on every close, whatever fromWhere is.
            sendBroadcast(new Intent("com.dallavan.hcn.pub.fragment.gettodayappointtask.success"));
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            //结束当前窗口
            if (mContext instanceof PaymentTomolianWebActivity) {
                // fromWhere 1 notifies PMStayPayFragment through an in-process
                // LocalBroadcastManager broadcast. It is a separate if, so it runs alongside the
                // 2/3 branch below.
                if(fromWhere == 1){
                    Intent data = new Intent();
                    data.setAction(PMStayPayFragment.ACTION_PAY);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
                }
                if (fromWhere == 2) {
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (fromWhere == 3) {
                    sendBroadcast(new Intent("reloadData"));
                }
                ((PaymentTomolianWebActivity) mContext).finish();
            }
        }

    }
}
