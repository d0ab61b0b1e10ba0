/*
 * Base for the web-page screens. onCreate reads the launch extras, wires the subclass's web view
 * to a chrome client and the share-float listener, and hooks up the share buttons. mHandler routes
 * scan results and float show/hide onto the main thread, where handleMsg touches the web view.
 * shareData is filled through the float listener and read when a share button is pressed. Phone
 * calls go through call, which may detour through a permission request and
 * onRequestPermissionsResult before reaching callPhone.
 */
package com.brisavan.basewebview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5界面基类：读取页面地址（"url"）与签名密钥（"opensecret"），初始化子类在 super.onCreate 之前找到的
 * miaoCommonWebView，处理拨号、扫码结果及分享浮窗
 */
public class BaseActivity extends Activity {

    protected final String TAG = getClass().getSimpleName();

    /** 扫码 requestCode，扫码界面以 resultCode 1 返回 "device_no" */
    protected static final int REQUEST_SCAN_CODE = 1001;
    /**
     * Message codes handled by handleMsg; SHOW_FLOAT and HIDE_FLOAT only toggle the web view's
     * floatView.
     */
    private static final int SET_SCAN_RESULT = 1002;
    private static final int SHOW_FLOAT = 1004;
    private static final int HIDE_FLOAT = 1005;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMS_REQUEST_PHONE = 201;

    protected MiaoCommonWebView miaoCommonWebView;
    /** 页面地址 */
    protected String url;
    /** 当前页面地址：打开时为 url，之后由子类 WebViewClient.onPageStarted 在界面线程记下（JS 接口在后台线程读） */
    protected volatile String pageUrl;
    /** H5签名密钥 */
    protected String opensecret;
    /** 1：标准化页面，打开时写入SDK身份cookie */
    protected int from;
    protected boolean isCloseBtnEnable;
    protected String phoneNumber = "";
    protected SharedPreferences sp;
    /** 分享浮窗回调，默认用分享组件分享页面给出的内容 */
    protected MiaoCommonWebView.FloatViewListener floatViewListener;
    /**
     * The last array the page passed through floatData; while it is null, the share buttons only
     * hide the float.
     */
    private String[] shareData;

    /**
     * Bound to the main looper, so handleMsg runs on the UI thread whatever thread sent the
     * message; subclasses may override handleMsg to add cases.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case SET_SCAN_RESULT:
                if (miaoCommonWebView != null) {
                    // The scan value is escaped with jsText because it is spliced into a
                    // single-quoted JS literal.
                    miaoCommonWebView.loadUrl("javascript:scanCodeJS('" + jsText(msg.obj) + "')");
                }
                break;
            case SHOW_FLOAT:
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.floatView.setVisibility(View.VISIBLE);
                }
                break;
            case HIDE_FLOAT:
                if (miaoCommonWebView != null) {
                    miaoCommonWebView.floatView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /** 放进页面JS单引号字符串里的文本：转义反斜杠、单引号与换行；loadUrl 的 javascript: 地址会先解码 %XX，故 % 也转义 */
    protected static String jsText(Object text) {
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /** 当前页面是否与 trustedUrl 同源（协议、主机、端口）：签名只给本界面自己打开的页面 */
    protected boolean isPageOf(String trustedUrl) {
        // String.valueOf turns null into "null", which parses without a host, so a null address
        // never counts as the same origin.
        Uri trusted = Uri.parse(String.valueOf(trustedUrl));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        // Ports compare as returned, so an address without a port (-1) does not match one that
        // spells out the default port, such as :443.
        return trusted.getHost() != null && trusted.getHost().equals(page.getHost())
                && TextUtils.equals(trusted.getScheme(), page.getScheme()) && trusted.getPort() == page.getPort();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Until a page starts loading, the current page is the launch address.
        pageUrl = url;
        opensecret = intent.getStringExtra("opensecret");
        from = intent.getIntExtra("from", 0);
        isCloseBtnEnable = intent.getBooleanExtra("isCloseBtnEnable", false);
        // The "phone" preferences supply the fallback number used in callPhone.
        sp = getSharedPreferences("phone", Context.MODE_PRIVATE);
        floatViewListener = new ShareFloatViewListener();
        // If the subclass found no web view, none of the web setup or share buttons are wired.
        if (miaoCommonWebView != null) {
            miaoCommonWebView.init(this);
            miaoCommonWebView.setWebChromeClient(new BaseWebChromeClient());
            miaoCommonWebView.floatViewListener = floatViewListener;
            initShareView();
        }
    }

    private void initShareView() {
        View.OnClickListener share = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button hides the float, cancel included.
                mHandler.sendEmptyMessage(HIDE_FLOAT);
                if (v.getId() != R.id.mps_share_cancel && shareData != null) {
                    // The button with id mps_share_qzone picks SHARE_MEDIA.QZONE; the other
                    // non-cancel button picks SHARE_MEDIA.QQ.
                    share(v.getId() == R.id.mps_share_qzone ? SHARE_MEDIA.QZONE : SHARE_MEDIA.QQ, shareData);
                }
            }
        };
        findViewById(R.id.mps_share_qq).setOnClickListener(share);
        findViewById(R.id.mps_share_qzone).setOnClickListener(share);
        findViewById(R.id.mps_share_cancel).setOnClickListener(share);
    }

    /**
     * 分享：type "1" 为页面给出的分享json（title、content、url），"2" 为详情页地址
     */
    private void share(SHARE_MEDIA platform, String[] data) {
        String title = "";
        String content = "";
        // For type "2", or any type other than "1", data[1] is shared as the link with an empty
        // title and text.
        String targetUrl = data.length > 1 ? data[1] : "";
        if ("1".equals(data[0]) && data.length > 1) {
            try {
                JSONObject json = new JSONObject(data[1]);
                title = json.optString("title");
                // The text falls back from "content" to "desc", and to empty when both are absent.
                content = json.optString("content", json.optString("desc"));
                targetUrl = json.optString("url");
            } catch (JSONException e) {
                // If the JSON does not parse, title and text stay empty and the raw data[1]
                // remains the link.
                e.printStackTrace();
            }
        }
        new ShareAction(this).withTitle(title).withText(content).withTargetUrl(targetUrl)
                .setPlatform(platform).setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        Toast.makeText(BaseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable t) {
                        Toast.makeText(BaseActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        Toast.makeText(BaseActivity.this, "分享已取消", Toast.LENGTH_SHORT).show();
                    }
                }).share();
    }

    private class ShareFloatViewListener implements MiaoCommonWebView.FloatViewListener {
        @Override
        public void floatData(String... data) {
            // The page-provided array is kept as given and read later by the share buttons.
            shareData = data;
        }

        /**
         * Does nothing here; a replacement listener receives every result the activity forwards.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    /**
     * 拨号，6.0以上先申请拨号权限
     */
    protected void call() {
        // Above API 22 the runtime permission is checked; without it, callPhone waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMS_REQUEST_PHONE);
        } else {
            callPhone();
        }
    }

    /**
     * 打开拨号界面
     */
    protected void callPhone() {
        if (TextUtils.isEmpty(phoneNumber)) {
            // An empty number falls back to the stored "phoneNumber" preference, which may itself
            // be empty.
            phoneNumber = sp.getString("phoneNumber", "");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or a cancelled one with empty grantResults, leaves the call undone.
        if (requestCode == PERMS_REQUEST_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is the scan screen's success value; the code reaches the page on the main
        // thread through SET_SCAN_RESULT.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == 1 && data != null) {
            Message message = Message.obtain();
            message.what = SET_SCAN_RESULT;
            message.obj = data.getStringExtra("device_no");
            mHandler.sendMessage(message);
        }
        // Every result, scan or not, is also forwarded to the float listener.
        if (floatViewListener != null) {
            floatViewListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, so none reach the web view after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
