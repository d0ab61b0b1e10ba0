/*
 * Hosts a web page in a WebView and lets that page reach native features through a JavaScript
 * bridge registered as "webview": BLE and Wi-Fi device discovery through MiaoApplication's health
 * manager, QR scanning, dialing, photo upload, share overlays and request signing. Bridge methods
 * run on a WebView background thread, so they post Messages to mHandler, whose handleMessage
 * touches the views and calls named page functions through loadUrl("javascript:..."). Some state
 * crosses calls: GetWifiName stores apSSid and apBSSid for ConnectWifiDevice, noticeBleState gates
 * BLE callbacks, the upload callbacks and imageUri link the chooser to onActivityResult, and the
 * dial number waits in preferences during a permission request. The host activity must implement
 * OnLevelChangeListener, and the appearance setters must run before onCreateView.
 */
package com.brisavan.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.brisavan.basewebview.BaseFragment;
import com.brisavan.basewebview.capture.CaptureActivity;
import com.brisavan.basewebview.utils.MiaoSignUtil;
import com.brisavan.basewebview.utils.NetworkUtil;
import com.brisavan.util.cache.UserCache;
import com.brisavan.util.sign.MiaoUtil;
import com.brisavan.util.utils.Utils;
import com.miaopuls1.util.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})

public class BrisaVanRecordFragment extends BaseFragment implements View.OnClickListener {

    private TextView title;
    // initView reads this once to set the title bar's visibility; currentPage reads it again and
    // hides the bar on a home page when it is false.
    private boolean isTitleEnable = true;
    // Checked only in onPageFinished: the close button appears only when this is true and the
    // WebView has back history.
    private boolean isCloseBtnEnable = false;
    // A color resource id, not an ARGB value, because initView resolves it through
    // getResources().getColor; 0 keeps the layout's own background.
    private int titleLayoutColor;
    private ImageView back, close;
    // Drawable resource id for the back icon; 0 keeps the icon from the layout. closeResourceId
    // follows the same rule for the close icon.
    private int backResourceId;
    private int closeResourceId;
    // Color resource id for the title text, resolved in initView; 0 keeps the layout's text color.
    private int titleColor;
    // Top padding in pixels that initView applies to the inner layout; 0 leaves that padding
    // unchanged.
    private int paddingTop;
    private ProgressBar progressBar;
    // Preferences file "phone". It holds the number to dial, so callPhone can read it back after
    // the permission dialog answers asynchronously.
    private SharedPreferences sp = null;
    /**
     * 电话
     **/
    private String[] perms = {Manifest.permission.CALL_PHONE};
    // Request codes matched in onRequestPermissionsResult: 201 continues a dial and 202 continues
    // a photo capture.
    private final int PERMS_REQUEST_PHONE = 201;
    private final int PERMS_REQUEST_PHOTO = 202;
    // Root view returned from onCreateView. initView reassigns it with its own inflation, so the
    // returned tree is the one that initView wired up.
    private View baseView;
    // Set to null in onDestroy; the null checks in mHandler and the click handlers depend on that.
    private WebView contentWebView = null;
    // Retry panel shown in place of layoutWebView after a connection-type load error or when no
    // network is available at page finish.
    private RelativeLayout mErrorView;
    private FrameLayout layoutWebView, floatView;
    // Set by onReceivedError and cleared by a retry click that finds a network.
    private boolean isViewError = false;
    private RelativeLayout title_layout, layout_2;
    // The last number to dial. callPhone always reloads it from sp before building the dial
    // intent.
    private String phoneNumber = "";
    // Set by updateHardware and by any finished page whose URL contains "#/jump".
    private boolean isJump = false;
    // Written only by currentPage; while false, onPageFinished tells the host that a deeper level
    // is showing.
    private boolean isHome = true;    //是否是首页，默认为true
    // URL of the most recently finished page, written in onPageFinished.
    private String finishUrl = "";

    // Filled from the host activity in onAttach and called with true for the home level and false
    // for deeper pages.
    OnLevelChangeListener onLevelChangeListener;
    // shouldOverrideUrlLoading compares this with the URL it is asked about, and on a match
    // reloads that URL with a Referer header.
    private String startUrl;     //每次开始loadingUrl的时候赋值

    // Step count and calories stored by the getSteps callback and read by getLocalSportData.
    private int steps = 0;
    private double cal = 0;
    // Turned on by scanBLEDevice and connectBleDevice and turned off by disConnectDevice; while it
    // is false the BLE callbacks return without posting anything to the page.
    private boolean noticeBleState = false;


    // True while a Wi-Fi device-number lookup is still waiting. The timeout message acts only
    // while this is set, so a result that arrives first cancels the failure report.
    private boolean isConnectWifiTimeout = false;

    // When 1, the title bar stays hidden and cookies are set through MiaoUtil.setCookies instead
    // of setCookie.
    public int from = 0;


    /**
     * wifiName
     */
    private String apSSid;    // wifi名称
    // BSSID saved by GetWifiName alongside apSSid; both are handed to scanDevice_no in
    // ConnectWifiDevice, so GetWifiName has to run first.
    private String apBSSid;

    /**
     * 相机
     **/
    private Uri imageUri;
    // Holds the callback of the single-Uri chooser path; it is set by the openFileChooser
    // overloads and cleared after it is answered.
    private ValueCallback<Uri> mUploadMessage;   //表单的数据信息（接收到的返回值，file信息）
    // Holds the callback of the Uri-array chooser path; onShowFileChooser sets it and every
    // answering path sets it back to null.
    private ValueCallback<Uri[]> mUploadCallbackAboveL;   //表单的数据信息5.0以上（5.0返回值是数组，5.0以前是单个file）

    // Receives true when the WebView is at its root or home page, and false for a deeper page that
    // is not marked home.
    public interface OnLevelChangeListener {
        void onLevelChange(boolean level);
    }

    // toShare passes "1" and detailShare passes "2" as the first argument, followed by the URL
    // from the page.
    public interface FloatViewListener {
        void floatData(String... json);
    }

    /**
     * 浮窗回调
     */
    private FloatViewListener floatViewListener;

    // Must be set before the page calls toShare or detailShare, because those two calls use the
    // listener without a null check.
    public void setFloatViewListener(FloatViewListener floatViewListener) {
        this.floatViewListener = floatViewListener;
    }

    /**
     * 跳转到市场首页的回调
     */
    public interface GoToMarketHomeListener {
        void goToMarketHome();
    }

    // Called by the reloadhomefromdevice bridge method; when it is null that call does nothing.
    private GoToMarketHomeListener goToMarketHomeListener;

    public void setGoToMarketHomeListener(GoToMarketHomeListener goToMarketHomeListener) {
        this.goToMarketHomeListener = goToMarketHomeListener;
    }

    /**
     * SDK版本号
     */
    private static final String SDK_VERSION = "1000";

    /**
     * 扫码操作
     */
    private static final int RESULT_CODE_SCAN_CODE = 1001; //接受二维码的requestCode
    // Codes from 1002 up are Message.what values for mHandler. RESULT_CODE_SCAN_CODE and
    // FILECHOOSER_RESULTCODE are activity request codes, and they are matched separately in
    // onActivityResult.
    private static final int SET_SCAN_RESULT = 1002;
    private static final int SET_SDK_VERSION = 1003;        //设置SDK版本号
    private static final int BACK_FROM_SECOND = 1004;
    private static final int SET_TITLE_LAYOUT_VISIABLE = 1005;    //显示title
    private static final int SET_TITLE_LAYOUT_GONE = 1006;    //隐藏title
    private static final int SET_TITLE_BUTTON_GONE = 1007;    //隐藏back、close
    private static final int SET_STEP_INFO = 1008;    //本地运动数据
    private static final int SET_BLE_NOTICE = 1009;    //蓝牙扫描结果
    private static final int SET_WIFI_NAME = 1010;    //拿到wifi
    private static final int SET_WIFI_DEVICE_NO = 1011;    //拿到WifiDeviceNo
    private static final int GET_WIFI_DEVICE_NO_TIMEOUT = 1012;    //拿到WifiDeviceNo超时
    private static final int CONNECT_DEVICE = 1013;
    private static final int SHOW_FLOAT = 1014;
    private static final int HIDE_FLOAT = 1015;
    // Request code used by take() for the camera or gallery chooser and checked again in
    // onActivityResult.
    private static final int FILECHOOSER_RESULTCODE = 1;
    // Its four-character length tells shouldOverrideUrlLoading how many characters to strip before
    // the number.
    private static final String PHONE_TAG = "tel:";
    // The no-argument Handler binds to the looper of the thread that creates the fragment. Bridge
    // methods and SDK callbacks post here so that every view and WebView change runs on that
    // thread.
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_SDK_VERSION:
                    // The version constant is a fixed literal, so it is put into the script
                    // without escaping.
                    contentWebView.loadUrl("javascript:setSDKVersion('" + SDK_VERSION + "')");
                    break;
                case SET_TITLE_LAYOUT_VISIABLE:
                    MiaoUtil.setLightMode(getActivity());
                    if (title_layout != null) {
                        title_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case SET_TITLE_LAYOUT_GONE:
                    MiaoUtil.setDarkMode(getActivity());
                    if (title_layout != null) {
                        title_layout.setVisibility(View.GONE);
                    }
                    break;
                case SET_TITLE_BUTTON_GONE:
                    // Both buttons have to exist; if either reference is null, neither button is
                    // hidden.
                    if (back != null && close != null) {
                        back.setVisibility(View.GONE);
                        close.setVisibility(View.GONE);
                    }
                    break;
                case SET_SCAN_RESULT:
                    // msg.obj is the device_no string from the scan activity; jsText escapes it
                    // before it goes between single quotes.
                    String deviceNo = msg.obj.toString();
                    contentWebView.loadUrl("javascript:scanCodeJS('" + jsText(deviceNo) + "')");
                    break;
                case BACK_FROM_SECOND:
                    if (contentWebView != null) {
                        // msg.obj is one of the JSONObjects built by the BLE callbacks; string
                        // concatenation calls its toString, so the page receives the JSON text.
                        contentWebView.loadUrl("javascript:getDeviceDataList('" + msg.obj + "')");
                    }
                    break;
                case SET_STEP_INFO: {
                    String info = msg.obj.toString();
                    Log.e(TAG, "info code：" + info);
                    // msg.obj is the JSONObject built by getLocalSportData, with the keys step,
                    // cal, longitude and latitude.
                    contentWebView.loadUrl("javascript:getLocalSportData('" + info + "')");
                    break;
                }
                case SET_BLE_NOTICE:
                    if (contentWebView != null) {
                        // Carries the scan result from scanBLEDevice: status 21 and, when the SDK
                        // returned a list, a data array of name and mac pairs.
                        contentWebView.loadUrl("javascript:informBluetoothState('" + jsText(msg.obj) + "')");
                    }
                    break;
                case SET_WIFI_NAME:
                    if (contentWebView != null) {
                        // The JSON from GetWifiName holds a code of "1" or "-1" as a string and
                        // wifiname; jsText escapes it because an SSID can contain any characters.
                        contentWebView.loadUrl("javascript:getWifiName('" + jsText(msg.obj) + "')");
                    }
                    break;
                case SET_WIFI_DEVICE_NO:
                    if (contentWebView != null) {
                        contentWebView.loadUrl("javascript:wifiDeviceNo('" + msg.obj + "')");
                    }
                    break;
                case GET_WIFI_DEVICE_NO_TIMEOUT:
                    // Either a device number already arrived and cleared the flag, or this is a
                    // stale delayed message, so nothing is reported to the page.
                    if (!isConnectWifiTimeout) {
                        return;
                    }
                    // Sends the same shape as a real result ({code:-1, deviceno:""}), so the page
                    // handles a timeout and an SDK error through the single wifiDeviceNo function.
                    JSONObject wifiDeviceNo = new JSONObject();

                    try {
                        wifiDeviceNo.put("code", -1);
                        wifiDeviceNo.put("deviceno", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (contentWebView != null) {
                        contentWebView.loadUrl("javascript:wifiDeviceNo('" + wifiDeviceNo + "')");
                    }
                    break;
                case CONNECT_DEVICE:
                    // Sent by the repeating timer set up in syncUserDeviceData, which moves the
                    // SDK call from the timer thread onto the handler thread.
                    ConnectDeviceUtil.getInstance().connectDevice();
                    break;
                case SHOW_FLOAT:
                    // floatView is looked up in initView, so these two cases need the view to be
                    // created before the page shows or hides a share overlay.
                    floatView.setVisibility(View.VISIBLE);
                    break;
                case HIDE_FLOAT:
                    floatView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /** 放进页面JS单引号字符串里的文本：转义反斜杠、单引号与换行；loadUrl 的 javascript: 地址会先解码 %XX，故 % 也转义 */
    private static String jsText(Object text) {
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. For example, a'b\ becomes a'b\\ and then a\'b\\; in the reverse
        // order the escaped quote would become \\' and close the JS string.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    // initView builds the whole view tree, including the WebView, and starts the first load of
    // mUrl.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.webview_layout, container, false);
        initView(inflater, container);

        return baseView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast: an activity that does not implement OnLevelChangeListener gets
            // a ClassCastException that names it.
            onLevelChangeListener = (OnLevelChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLevelChangeListener");
        }
    }

    // Reads the appearance fields exactly once, so setter calls made after this point have no
    // effect on this view. Here the title bar is styled, the error view is wired up, a WebView
    // with the bridge is configured, and the initial URL is loaded.
    private void initView(LayoutInflater inflater, ViewGroup container) {
        baseView = inflater.inflate(R.layout.webview_layout, container, false);
        sp = getActivity().getSharedPreferences("phone", Context.MODE_PRIVATE);

        title_layout = baseView.findViewById(R.id.title_layout);
        back = baseView.findViewById(R.id.back);
        close = baseView.findViewById(R.id.close);
        title = baseView.findViewById(R.id.title);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the value returned by Utils.getStateBar, which places the title
        // bar below the status bar area.
        titleLP.setMargins(0, Utils.getStateBar(getActivity()), 0, 0);
        title_layout.setLayoutParams(titleLP);

        layout_2 = baseView.findViewById(R.id.layout);

        floatView = baseView.findViewById(R.id.float_view);
        // Each appearance option is applied only when its setter gave a non-zero resource id.
        if (titleLayoutColor != 0) {
            title_layout.setBackgroundColor(getResources().getColor(titleLayoutColor));
        }
        if (titleColor != 0) {
            title.setTextColor(getResources().getColor(titleColor));
        }
        if (backResourceId != 0) {
            back.setImageDrawable(getResources().getDrawable(backResourceId));
        }
        if (closeResourceId != 0) {
            close.setImageDrawable(getResources().getDrawable(closeResourceId));
        }

        if (!isTitleEnable) {
            title_layout.setVisibility(View.GONE);

        } else {
            title_layout.setVisibility(View.VISIBLE);
        }
        // from == 1 overrides isTitleEnable and always hides the title bar.
        if (from == 1) {
            title_layout.setVisibility(View.GONE);
        }
        if (paddingTop != 0) {
            layout_2.setPadding(0, paddingTop, 0, 0);
        }
        progressBar = baseView.findViewById(R.id.progress_bar);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        // The back button starts hidden; onPageFinished shows it once the WebView has history to
        // go back to.
        back.setVisibility(View.GONE);
        layoutWebView = baseView.findViewById(R.id.layoutWebView);
        mErrorView = (RelativeLayout) baseView.findViewById(R.id.online_error_btn_retry);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentWebView == null) return;
                // A retry without a network leaves the error view in place and does not reload.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    isViewError = false;
                    contentWebView.reload();
                }
            }
        });
        // The WebView is built on the application context rather than the activity and added to
        // layoutWebView by code instead of through the layout file.
        contentWebView = new WebView(getActivity().getApplicationContext());

        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        layoutWebView.addView(contentWebView);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setTextZoom(100);
        // LOAD_NO_CACHE makes each load go to the network. The app cache path and the flag further
        // down apply to the separate application-cache feature.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every @JavascriptInterface method of this fragment becomes callable from page script as
        // window.webview.<method>.
        contentWebView.addJavascriptInterface(this, "webview");
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        String cacheDirPath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        // 设置Cache Path
        contentWebView.getSettings().setAppCachePath(cacheDirPath);
        contentWebView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据WebView
        contentWebView.getSettings().setAppCacheEnabled(true); // 设置启用应用缓存
        // Removes interface names that some platform WebView builds register on their own, so that
        // only "webview" remains exposed by this code.
        contentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        contentWebView.removeJavascriptInterface("accessibility");
        contentWebView.removeJavascriptInterface("accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, instead of blocking all of them.
            contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Cookies for the start URL are written before the first load so that the first request
        // carries them; shouldOverrideUrlLoading repeats this for each later navigation.
        if (from == 1) {
            MiaoUtil.setCookies(getActivity(), mUrl);
        } else {
            MiaoUtil.setCookie(getActivity(), mUrl);
        }
        contentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar, and any lower value shows it with that percentage.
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
                Log.i(TAG, "onReceivedTitle str====" + str);
                // Concatenating with "" makes a null title show as the text "null" instead of
                // throwing an exception.
                title.setText("" + str);
                if (isViewError) {
                    boolean isWebError = "网页无法打开".equals(str);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means WebView waits for this callback, so it must be answered
                // later in onActivityResult or in the denied-permission branch.
                mUploadCallbackAboveL = filePathCallback;
                takePhoto();
                return true;
            }

            // These overloads have no @Override because they are not part of the public
            // WebChromeClient API; each of them stores the single-Uri callback and starts the same
            // photo flow.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                takePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                takePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                takePhoto();

            }
        });
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading====" + url);
                // Cookies for the target URL are refreshed before every navigation the page
                // starts, in the same way as for the initial load.
                if (from == 1) {
                    MiaoUtil.setCookies(getActivity(), url);
                } else {
                    MiaoUtil.setCookie(getActivity(), url);
                }

                // The check is a substring match, and the number is taken as everything after the
                // first four characters. For "tel:10086" this gives "10086".
                if (url.contains("tel:")) {
                    // 电话
                    phoneNumber = url.substring(PHONE_TAG.length(), url.length());
                    // commit() writes synchronously, so the number is in preferences before call()
                    // can trigger callPhone.
                    sp.edit().putString("phoneNumber", phoneNumber).commit();
                    call();
                } else {
                    try {
                        if (url.contains("alipays:") || url.contains("alipay")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));
                                // MATCH_ALL also lists activities that are not the default
                                // handler, so the loop below can look for one specific package
                                // among all the matches.
                                List<ResolveInfo> resolves = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                                for (int i = 0, size = resolves.size(); i < size; i++) {
                                    if (resolves.get(i).activityInfo.packageName.equals("com.eg.android.AlipayGphone")) {
                                        // The intent is launched only if that package can handle
                                        // it; otherwise control falls through to super, which by
                                        // default returns false and lets WebView try to load the
                                        // URL.
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return super.shouldOverrideUrlLoading(view, url);
                        } else if (url.startsWith("weixin://")) { //如果是weixin跳起微信支付
                            Uri uri = Uri.parse(url);
                            Intent weixinIntent = new Intent(Intent.ACTION_VIEW, uri);
                            // If no app handles the scheme, startActivity throws, and the outer
                            // catch returns true so that WebView does not load the URL.
                            startActivity(weixinIntent);
                            return true;
                        }
                        // When the URL is the one that just started loading, it is reloaded with a
                        // Referer header and false is returned.
                        if (startUrl != null && startUrl.equals(url)) {
                            Map<String, String> header = new HashMap<String, String>();
                            header.put("Referer", "https://www.health-portal.example");
                            view.loadUrl(url, header);
                            return false;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } catch (Exception e) {
                        // Any failure in this branch blocks the navigation instead of passing it
                        // to WebView.
                        return true;
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isViewError = true;
                // Only host lookup, connect, timeout and TLS handshake errors swap in the error
                // view; other codes just set isViewError.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    mErrorView.setVisibility(View.VISIBLE);
                    layoutWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the loading URL both for the Referer match in shouldOverrideUrlLoading
                // and in the inherited pageUrl field.
                startUrl = url;
                pageUrl = url;
                Message message = new Message();
                message.what = HIDE_FLOAT;
                // Each new page closes any share overlay left open by the previous one.
                mHandler.sendMessage(message);
                mErrorView.setVisibility(View.GONE);
                layoutWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finishUrl = url;
                // Back history decides the level: with history, the back button and (when enabled)
                // the close button appear; without it, both are hidden and the host is told it is
                // at home.
                if (contentWebView != null && contentWebView.canGoBack()) {
                    back.setVisibility(View.VISIBLE);
                    if (isCloseBtnEnable) {
                        close.setVisibility(View.VISIBLE);
                    }
                    // 第二级以及更高级
                    if (onLevelChangeListener != null && !isHome) {
                        onLevelChangeListener.onLevelChange(false);
                    }
                } else {
                    back.setVisibility(View.GONE);
                    close.setVisibility(View.GONE);
                    // 回到首页
                    if (onLevelChangeListener != null) {
                        onLevelChangeListener.onLevelChange(true);
                    }
                }

                if (url != null && url.contains("#/jump")) {
                    isJump = true;
                }
                // After every page load the network is checked again, so a page that finished
                // while offline is replaced by the error view and the back button is hidden.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    mErrorView.setVisibility(View.VISIBLE);
                    layoutWebView.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                } else {
                    mErrorView.setVisibility(View.GONE);
                    layoutWebView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        });
        // The load starts after both clients are set, so the first page already goes through the
        // cookie, error and progress handling above.
        contentWebView.loadUrl(mUrl);
    }

    // Created once by syncUserDeviceData and cancelled in onDestroy.
    private Timer timer = null;

    // Asks the device manager for its list on every call, but creates the repeating connect timer
    // only once, because later calls see a non-null timer and return early.
    private void syncUserDeviceData() {
        //循环获取数据 同步数据
        ConnectDeviceUtil.getInstance().getDeviceList();
        if (timer != null) {
            return;
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(CONNECT_DEVICE);
            }
        };
        // The first tick comes after 3,000 ms, and then one every 2 × 1000 × 3600 = 7,200,000 ms,
        // which is two hours. Each tick posts CONNECT_DEVICE to the handler.
        timer.schedule(timerTask, 3000, 2 * 1000 * 3600);
    }

    // Like the other appearance setters below, this only stores a value that initView reads, so it
    // must be called before onCreateView.
    public void setTitleLayoutEnable(boolean isTitleLayoutEnable) {
        this.isTitleEnable = isTitleLayoutEnable;
    }

    public void setCloseButtonEnable(boolean isCloseButtonEnable) {
        this.isCloseBtnEnable = isCloseButtonEnable;
    }

    public void setTitleLayoutColor(int titleLayoutColor) {
        this.titleLayoutColor = titleLayoutColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackResource(int backResource) {
        this.backResourceId = backResource;
    }

    public void setCloseResource(int closeResource) {
        this.closeResourceId = closeResource;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * 返回SDK版本号
     */
    @JavascriptInterface
    public String getSDKVersion() {
        // The constant is returned synchronously to the calling page script.
        Log.e(TAG, "getSDKVersion");
        return SDK_VERSION;
    }

    /**
     * 同步设备数据
     */
    @JavascriptInterface
    public void syncAllUserDeviceData() {

        Log.e(TAG, "syncAllUserDeviceData");
        // Runs on the bridge thread; the timer that syncUserDeviceData starts posts its work to
        // mHandler.
        syncUserDeviceData();

    }


    /**
     * 返回首页
     */
    @JavascriptInterface
    public void reloadhomefromdevice() {
        Log.e(TAG, "reloadhomefromdevice：");

        // Hands control back to the host; the WebView itself is left unchanged.
        if (goToMarketHomeListener != null) {
            goToMarketHomeListener.goToMarketHome();
        }
    }


    /**
     * H5签名，只给本页打开的页面（与 mUrl 同源）
     */
    @JavascriptInterface
    public String getSignJson(String json, int time) {
        // Only a page that the inherited isPageOf accepts for mUrl gets a signature; any other
        // page receives an empty string. json and time are passed through unchanged, together with
        // the inherited opensecret.
        if (!isPageOf(mUrl)) {
            return "";
        }
        return MiaoSignUtil.getInstance().getMiaoSign(json, opensecret, time);
    }


    private void getSteps() {
        // The local-data request is asynchronous: steps and cal are written inside the callback,
        // not when this method returns.
        MiaoApplication.getMiaoHealthManager().getCurrentSteps(new MiaoLocalDataListener() {
            @Override
            public <T extends DataBean> void onLocalDataResponse(T bean) {

                if (bean == null) {
                    return;
                }

                // The bean is cast to SportBeanImpl, so this callback expects the current-steps
                // request to deliver that type.
                SportBeanImpl sportBean = (SportBeanImpl) bean;

                if (sportBean == null) {
                    return;
                }
                steps = sportBean.getSteps();
                cal = sportBean.getCalories();

                // 没有卡路里时按步数估算
                if (cal == 0.0) {
                    // When the SDK reports no calories, calories are estimated from steps as steps
                    // × 60 × 0.8 × 0.8 / 1000. For 1234 steps this gives 47.3856.
                    cal = (steps * 60 * 0.8 * 0.8) / 1000;
                    // Rounds to two decimals: 47.3856 × 100 = 4738.56, which rounds to 4739, and
                    // dividing by 100.00 gives 47.39.
                    cal = Math.round(cal * 100) / 100.00;
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * 获取本地运动信息
     */
    @JavascriptInterface
    public void getLocalSportData(String json) {
        // The json argument is only logged. The reply is built from the steps and cal fields and
        // the cached location, and it is delivered to getLocalSportData on the page.
        Log.i(TAG, "onReceivedTitle getLocalSportData====" + json);
        getSteps();
        final Message message = new Message();
        message.what = SET_STEP_INFO;

        JSONObject step = new JSONObject();
        try {
            step.put("step", steps);
            step.put("cal", cal);
            String longitude = UserCache.getInstance(getActivity()).getLongitude();
            // A cached coordinate equal to the text of Double.MIN_VALUE is replaced by a fixed
            // coordinate before it is sent; latitude is handled the same way below.
            if ("4.9E-324".equals(longitude)) {
                longitude = "116.479735";
            }
            String latitude = UserCache.getInstance(getActivity()).getLatitude();
            if ("4.9E-324".equals(latitude)) {
                latitude = "39.909437";
            }
            step.put("longitude", longitude);
            step.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.obj = step;
        mHandler.sendMessage(message);

    }

    /**
     * 拨打电话
     *
     * @param phoneNumber
     */
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        // Stores the number both in the field and in preferences, because callPhone rereads
        // preferences, which can happen after a permission dialog.
        this.phoneNumber = phoneNumber;
        sp.edit().putString("phoneNumber", phoneNumber).commit();
        call();
    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    public void scanCode() {
        startScanCode();
    }

    @JavascriptInterface
    public void updateHardware() {
        Log.e(TAG, "updateHardware");
        // Only sets the flag; nothing is posted to the page.
        isJump = true;
    }

    @JavascriptInterface
    @SuppressLint("WifiManagerLeak")
    public void GetWifiName() {   // 拿wifi name
        Log.e(TAG, "getWifiName");
        WifiManager mywifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mywifiManager.getConnectionInfo();
        // WifiInfo.getSSID returns the name in double quotes when it can be decoded as text, so
        // the quotes are removed below.
        apSSid = mWifiInfo.getSSID();
        apBSSid = mWifiInfo.getBSSID();
        int code = -1;
        // The code is 1 only when an SSID is present and a BSSID exists; quotes are stripped from
        // the SSID only in that case.
        if (!TextUtils.isEmpty(apSSid) && apBSSid != null) {
            apSSid = apSSid.replaceAll("\"", "");
            code = 1;
        }

        if (apBSSid != null) {
            apBSSid = apBSSid.replaceAll("\"", "");
        }
        JSONObject wifiName = new JSONObject();
        try {
            // The code is stored as a string ("1" or "-1") here, whereas the wifiDeviceNo replies
            // use a number.
            wifiName.put("code", "" + code);
            wifiName.put("wifiname", apSSid);    // 设备的wifi name
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "code===" + code);
        Log.e(TAG, "wifiname==" + apSSid);
        Log.e(TAG, "apBSSid==" + apBSSid);
        final Message message = new Message();
        message.what = SET_WIFI_NAME;
        message.obj = wifiName;
        mHandler.sendMessage(message);
    }


    /**
     * 拿到WifiName进行wifi 配置  获取 wifiDeviceNo
     */
    @JavascriptInterface
    public void ConnectWifiDevice(String wifiPsw) {
        // Starts a 25-second window (1000 × 25 ms). Any earlier pending timeout is removed first,
        // so repeated calls never leave two timeouts queued.
        isConnectWifiTimeout = true;
        mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(GET_WIFI_DEVICE_NO_TIMEOUT, 1000 * 25);
        // Uses the SSID and BSSID saved by the last GetWifiName call; if that call never ran, both
        // are still null.
        MiaoApplication.getMiaoHealthManager().scanDevice_no(apSSid, apBSSid, wifiPsw, new ScanDeviceNoListener() {
            @Override
            public void onScanResult(String deviceNo) {
                // Clearing the flag and removing the queued timeout means the page gets exactly
                // one reply, this result, for this attempt.
                isConnectWifiTimeout = false;
                mHandler.removeMessages(GET_WIFI_DEVICE_NO_TIMEOUT);
                Log.e(TAG, "onScanResult =====: " + deviceNo);

                int code = 1;
                JSONObject wifiDeviceNo = new JSONObject();
                // A null device number is still reported through wifiDeviceNo, with code -1 and no
                // deviceno value.
                if (deviceNo == null) {
                    code = -1;
                }

                try {
                    wifiDeviceNo.put("code", code);
                    wifiDeviceNo.put("deviceno", deviceNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = SET_WIFI_DEVICE_NO;
                message.obj = wifiDeviceNo;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "未扫描到设备");
                // An SDK error is reported at once by sending the timeout message now, with the
                // flag set so that the handler does not skip it.
                isConnectWifiTimeout = true;
                Message message = new Message();
                message.what = GET_WIFI_DEVICE_NO_TIMEOUT;
                mHandler.sendMessage(message);

            }
        });
    }


    /**
     * web返回上一页
     */
    @JavascriptInterface
    public void webviewGoback() {
        // The back navigation is posted to the handler thread, because this method runs on the
        // bridge thread and WebView methods have to be called on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentWebView != null && contentWebView.canGoBack()) {
                    contentWebView.goBack();
                }
            }
        });
    }

    /**
     * 开始扫描
     *
     * @param connectType
     */
    @JavascriptInterface
    public void scanBLEDevice(String connectType) {
        Log.e(TAG, "scanBLEDevice：" + MiaoApplication.getMiaoContext());
        // When the SDK has no context yet, it is initialised first with the app id and secret from
        // preferences; see initApp.
        if (MiaoApplication.getMiaoContext() == null) {
            initApp();
        }
        Log.e(TAG, "scanBLEDevice  connect_type：" + connectType);
        noticeBleState = true;
        // The scan filters by the device id mapped from connectType, with an empty second
        // argument, and runs for 10 × 1000 = 10,000 ms. Results arrive on the listener below.
        MiaoApplication.getMiaoHealthManager().scanBLEDevice(MiaoApplication.getDevcieId(connectType), "", 10 * 1000, new MiaoScanBleListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> arrayList) {

                JSONObject scanJsonResult = new JSONObject();

                try {
                    // 21 is the status used in every successful reply here; the BLE data replies
                    // below use the same value.
                    scanJsonResult.put("status", 21);

                    // A null list still produces a reply with status 21, only without a data key.
                    if (arrayList != null) {
                        JSONArray dataArr = new JSONArray();
                        for (HashMap<String, String> itme : arrayList) {
                            JSONObject meta = new JSONObject();
                            meta.put("name", itme.get("name"));
                            meta.put("mac", itme.get("mac"));
                            dataArr.put(meta);
                        }
                        scanJsonResult.put("data", dataArr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Message message = new Message();
                message.what = SET_BLE_NOTICE;
                message.obj = scanJsonResult;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @JavascriptInterface
    public void connectBleDevice(String connect_type, String device_sn, String mac) {

        Log.e(TAG, "connectBleDevice：" + MiaoApplication.getMiaoContext());

        if (MiaoApplication.getMiaoContext() == null) {
            initApp();
        }

        // Re-enables forwarding of callbacks that disConnectDevice may have turned off.
        noticeBleState = true;

        Log.e(TAG, "connect_type：" + connect_type + "  device_sn:" + device_sn + "  device_no:" + mac);
        Log.e(TAG, "getDevcieId：" + MiaoApplication.getDevcieId(connect_type));

        //连接蓝牙
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(MiaoApplication.getDevcieId(connect_type), device_sn,
                mac, new HashMap<String, String>(), 0, null, null, new MiaoConnectBleListener() {

                    @Override
                    public void onBleStatusChange(int code, String msg) {
                        // After disConnectDevice, status changes from the old connection are
                        // dropped.
                        if (!noticeBleState) return;

                        Log.e(TAG, "蓝牙状态改变 code：" + code + " msg:" + msg);

                        // && binds tighter than ||, so the condition is code 3 on its own, or code
                        // 5 together with the exact interruption message. The page then receives
                        // status -1, type -1.
                        if (code == 3 || code == 5 && "连接中断".equals(msg)) {
                            JSONObject bleData = new JSONObject();
                            try {
                                bleData.put("status", -1);
                                bleData.put("type", -1);
                                bleData.put("data", "蓝牙连接失败");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            final Message message = new Message();
                            message.obj = bleData;
                            message.what = BACK_FROM_SECOND;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onBleDeviceMsg(int i, Object o) {
                        Log.e(TAG, i + " : " + o);
                    }

                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum bleData, T bleDataBean) {
                        Log.i(TAG, "onBleDataResponse===" + bleData + "    bleDataBean===" + bleDataBean);
                        // Each data type below becomes {status:21, type:n, data:{...}} for
                        // getDeviceDataList: sport 1, sleep 2, blood pressure 3, glucose 4,
                        // temperature 5, body composition 7, heart rate 8, SpO2 9 and pro sleep
                        // 11.
                        if (!noticeBleState) return;

                        if (bleData == DataTypeEnum.DATA_BLOOD_GLUCOSE) {    // 血糖
                            // Each branch casts the bean to the class that matches its enum value;
                            // a null bean is only logged and nothing is sent to the page.
                            BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) bleDataBean;
                            if (bloodGlucoseBean != null) {
                                Log.e(TAG, "血糖值： " + bloodGlucoseBean.getGlucose_value());
                                JSONObject glucoseData = new JSONObject();
                                try {
                                    glucoseData.put("status", 21);
                                    glucoseData.put("type", 4);
                                    JSONObject d = new JSONObject();
                                    d.put("glucose_value", bloodGlucoseBean.getGlucose_value());
                                    d.put("measure_time", bloodGlucoseBean.getMeasure_time());
                                    glucoseData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = glucoseData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取血糖数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_TEMPERATURE) {    // 体温
                            TemperatureBean body_temperature = (TemperatureBean) bleDataBean;
                            if (body_temperature != null) {
                                Log.e(TAG, "体温: " + body_temperature.getTemperature());
                                JSONObject temperatureData = new JSONObject();
                                try {
                                    temperatureData.put("status", 21);
                                    temperatureData.put("type", 5);
                                    JSONObject d = new JSONObject();
                                    d.put("temperature", body_temperature.getTemperature());
                                    d.put("measure_time", body_temperature.getMeasure_time());
                                    temperatureData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = temperatureData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取蓝牙体温数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_SLIMMING) {    // 瘦身
                            // The body composition reply carries weight, fat ratio, muscle, bone
                            // mass, metabolism, moisture, fat scale, BMI and measure time under
                            // the keys the page reads.
                            SlimmingBean slimmingBean = (SlimmingBean) bleDataBean;
                            if (slimmingBean != null) {
                                JSONObject slimmingData = new JSONObject();
                                try {
                                    slimmingData.put("status", 21);
                                    slimmingData.put("type", 7);
                                    JSONObject d = new JSONObject();
                                    d.put("weight", slimmingBean.getWeight());
                                    d.put("fat_ratio", slimmingBean.getFat_ratio());
                                    d.put("muscle", slimmingBean.getMuscle());
                                    d.put("bone_mass", slimmingBean.getBone_mass());
                                    d.put("metabolism", slimmingBean.getMetabolism());
                                    d.put("moisture", slimmingBean.getMoisture());
                                    d.put("fat_scale", slimmingBean.getFat_scale());
                                    d.put("bmi", slimmingBean.getBmi());
                                    d.put("measure_time", slimmingBean.getMeasure_time());
                                    slimmingData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = slimmingData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);

                                Log.e(TAG, "体重:" + slimmingBean.getWeight() + "kg" + "\n体脂率:"
                                        + slimmingBean.getFat_ratio() + "%" + "\n肌肉量:"
                                        + slimmingBean.getMuscle() + "kg" + "\n骨重:"
                                        + slimmingBean.getBone_mass() + "kg" + "\n基础代谢:"
                                        + slimmingBean.getMetabolism() + "kcal" + "\n体水分:"
                                        + slimmingBean.getMoisture() + "%"
                                        + "\nbmi:" + slimmingBean.getBmi());
                            } else {
                                Log.e(TAG, "获取蓝牙瘦身数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_BLOOD_PRESSURE) { //血压
                            BloodPressureBean blood_pressureData = (BloodPressureBean) bleDataBean;
                            if (blood_pressureData != null) {
                                Log.e(TAG, "高压:" + blood_pressureData.getHigh_press() +
                                        "\n" + "低压:" + blood_pressureData.getLow_press() +
                                        "\n" + "心率：" + blood_pressureData.getHeart_rate());
                                JSONObject blood_pressure = new JSONObject();
                                try {
                                    blood_pressure.put("status", 21);
                                    blood_pressure.put("type", 3);
                                    JSONObject d = new JSONObject();
                                    d.put("high_press", blood_pressureData.getHigh_press());
                                    d.put("low_press", blood_pressureData.getLow_press());
                                    d.put("heart_rate", blood_pressureData.getHeart_rate());
                                    d.put("measure_time", blood_pressureData.getMeasure_time());
                                    blood_pressure.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = blood_pressure;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取蓝血压瘦身数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_SLEEP) {    // 睡眠
                            SleepBean sleepBean = (SleepBean) bleDataBean;
                            if (sleepBean != null) {
                                Log.e(TAG, "有效睡眠:" + sleepBean.getEffect_duration() + "秒" + "\n"
                                        + "总睡眠:" + sleepBean.getDuration() + "秒" + "\n深睡:"
                                        + sleepBean.getDeep_time() + "秒" + "\n浅睡:"
                                        + sleepBean.getLight_time() + "秒"
                                        + "\n测量时间:" + sleepBean.getDate_time() + "\n开始时间:" + sleepBean.getStart_at() + "\n结束时间:" + sleepBean.getEnd_at());
                                JSONObject sleepData = new JSONObject();
                                try {
                                    sleepData.put("status", 21);
                                    sleepData.put("type", 2);
                                    JSONObject d = new JSONObject();
                                    d.put("effect_duration", sleepBean.getEffect_duration());
                                    d.put("duration", sleepBean.getDuration());
                                    d.put("deep_time", sleepBean.getDeep_time());
                                    d.put("light_time", sleepBean.getLight_time());
                                    d.put("date_time", sleepBean.getDate_time());
                                    // The page receives start_time and end_time, which are filled
                                    // from getStart_at and getEnd_at.
                                    d.put("start_time", sleepBean.getStart_at());
                                    d.put("end_time", sleepBean.getEnd_at());
                                    d.put("measure_time", sleepBean.getMeasure_time());
                                    sleepData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.e(TAG, "回调睡眠");
                                final Message message = new Message();
                                message.obj = sleepData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取蓝牙睡眠数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_SPORT) {    // 运动
                            SportBean sportBean = (SportBean) bleDataBean;
                            if (sportBean != null) {
                                JSONObject sportData = new JSONObject();
                                try {
                                    sportData.put("status", 21);
                                    sportData.put("type", 1);
                                    JSONObject d = new JSONObject();
                                    d.put("steps", sportBean.getSteps());
                                    d.put("calories", sportBean.getCalories());
                                    d.put("distance", sportBean.getDistance());
                                    d.put("date_time", sportBean.getDate_time());
                                    d.put("measure_time", sportBean.getMeasure_time());
                                    sportData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = sportData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取蓝牙运动数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_HEART) {    // 心率
                            HeartBean heartBean = (HeartBean) bleDataBean;
                            if (heartBean != null) {
                                Log.e(TAG, "心率:" + heartBean.getHeart_rate());
                                JSONObject heartData = new JSONObject();
                                try {
                                    heartData.put("status", 21);
                                    heartData.put("type", 8);
                                    JSONObject d = new JSONObject();
                                    d.put("heart_rate", heartBean.getHeart_rate());
                                    d.put("measure_time", heartBean.getMeasure_time());
                                    heartData.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = heartData;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);
                            } else {
                                Log.e(TAG, "获取蓝牙瘦心率数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_SPO2) {    // 血氧
                            Spo2Bean spo2Bean = (Spo2Bean) bleDataBean;
                            if (spo2Bean != null) {
                                JSONObject spo2Data = new JSONObject();
                                try {
                                    spo2Data.put("status", 21);
                                    spo2Data.put("type", 9);
                                    JSONObject d = new JSONObject();
                                    d.put("blood_oxygen", spo2Bean.getBlood_oxygen());
                                    d.put("heart_rate", spo2Bean.getHeart_rate());
                                    d.put("measure_time", spo2Bean.getMeasure_time());
                                    spo2Data.put("data", d);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final Message message = new Message();
                                message.obj = spo2Data;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);

                                Log.e(TAG, "血氧:" + spo2Bean.getBlood_oxygen() + "\n" + "心率:" + spo2Bean.getHeart_rate());
                            } else {
                                Log.e(TAG, "获取蓝牙血氧数据失败");
                            }
                        } else if (bleData == DataTypeEnum.DATA_SLEEP_PRO) {  // pro睡眠
                            SleepProBean sleepProBean = (SleepProBean) bleDataBean;
                            if (sleepProBean != null) {
                                JSONObject sleepProObj = new JSONObject();
                                try {
                                    sleepProObj.put("status", 21);
                                    sleepProObj.put("type", 11);
                                    // A pro-sleep reading is sent with an empty data object; its
                                    // duration and breath count appear only in the log.
                                    sleepProObj.put("data", new JSONObject());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                final Message message = new Message();
                                message.obj = sleepProObj;
                                message.what = BACK_FROM_SECOND;
                                mHandler.sendMessage(message);

                                Log.e(TAG, "总睡:" + sleepProBean.getDuration() + "\n" + "呼吸次数:" + sleepProBean.getBreath_times());
                            } else {
                                Log.e(TAG, "获取蓝牙血氧数据失败");
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // SDK errors on the connection are only logged; the page is not told.
                        Log.e(TAG, "获取蓝牙数据失败");
                    }
                });
    }


    @JavascriptInterface
    public void toShare(String detailUrl) {
        MiaoLog.i(TAG, "share json====" + detailUrl);
        Message message = new Message();
        // The overlay is shown through the handler, but the listener is called directly on the
        // bridge thread with code "1".
        message.what = SHOW_FLOAT;
        mHandler.sendMessage(message);

        floatViewListener.floatData("1", detailUrl);
    }

    // Two overloads allow page script to call closeShare with or without an argument; both only
    // hide the overlay.
    @JavascriptInterface
    public void closeShare(String json) {
        Log.i(TAG, "share closeShare====");
        Message message = new Message();
        message.what = HIDE_FLOAT;
        mHandler.sendMessage(message);
    }


    @JavascriptInterface
    public void closeShare() {
        Log.i(TAG, "share closeShare====");
        Message message = new Message();
        message.what = HIDE_FLOAT;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void detailShare(String url) {
        Log.i(TAG, "share url====" + url);
        Message message = new Message();
        message.what = SHOW_FLOAT;
        mHandler.sendMessage(message);

        // The same as toShare, except that the listener receives code "2".
        floatViewListener.floatData("2", url);
    }


    private void initApp() {

        // Both values default to the empty string when they were never stored. The init result is
        // ignored, so the scan or connect that follows goes ahead at once either way.
        String miao_open_app_id = getActivity().getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("miao_open_app_id", "");
        String miao_open_secret = getActivity().getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("miao_open_secret", "");

        MiaoApplication.init((Application) getActivity().getApplicationContext(), miao_open_app_id, miao_open_secret, new MiaoInitListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @JavascriptInterface
    public void disConnectDevice() {
        Log.i(TAG, "disConnectDevice====");
        // Clearing the flag first makes the BLE callbacks return early while the connections are
        // being closed.
        noticeBleState = false;
        MiaoApplication.getMiaoHealthManager().disConnectAll();
    }


    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public void startScanCode() {
        Log.e(TAG, "startScanCode");
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // The result arrives in onActivityResult under RESULT_CODE_SCAN_CODE.
        startActivityForResult(intent, RESULT_CODE_SCAN_CODE);
    }

    /**
     * H5重新加载
     */
    public void reLoadUrl() {
        // Returns to the start URL rather than reloading the current page; refresh and the close
        // button do the same.
        if (contentWebView != null) {
            contentWebView.loadUrl(mUrl);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture activity reports success with result code 1, which equals
        // Activity.RESULT_FIRST_USER, not RESULT_OK (-1). The device number is forwarded to
        // scanCodeJS.
        if (requestCode == RESULT_CODE_SCAN_CODE && resultCode == 1) {
            String deviceNo = data.getStringExtra("device_no");
            Log.e(TAG, "二维码扫描成功: " + deviceNo);
            final Message message = new Message();
            message.what = SET_SCAN_RESULT;
            message.obj = deviceNo;
            mHandler.sendMessage(message);
        } else if (requestCode == FILECHOOSER_RESULTCODE) {

            // Without a pending callback there is nobody to answer, so the result is ignored.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // A cancelled or data-less result counts as null. The single-Uri path then falls back
            // to imageUri, the file that the camera intent was told to write.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // The Uri-array callback takes priority, and onActivityResultAboveL handles it.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                Log.e("result", result + "");
                if (result == null) {
                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                    Log.e("imageUri", imageUri + "");
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Collects the chosen URIs. Every path that passes this guard answers the callback once
        // and clears it, and WebView needs that answer before the file input can open a chooser
        // again.
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera app that wrote to EXTRA_OUTPUT may return no Intent, so imageUri is the
            // result.
            if (data == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // A multi-select result gives one Uri per ClipData item.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI, when present, replaces any list built from the ClipData.
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // When nothing was collected, including when the result is not OK, the callback still
            // receives imageUri.
            results = new Uri[]{imageUri};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    // 6.0以上先申请拨号权限
    private void call() {
        // On API 23 and above the dial waits for the permission result (PERMS_REQUEST_PHONE); on
        // older versions it goes straight to callPhone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(perms, PERMS_REQUEST_PHONE);
        } else {
            callPhone();
        }
    }

    private void takePhoto() {
        // Only the camera grant is checked here, although both storage and camera are requested
        // when it is missing.
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMS_REQUEST_PHOTO);
        } else {
            take();
        }
    }

    private void take() {
        // Photos go to a "brisavanDcim" folder under the public Pictures directory, which is
        // created on first use.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "brisavanDcim");
        if (!imageStorageDir.exists()) imageStorageDir.mkdirs();
        // The name is "IMG_" followed by the current time in milliseconds, for example
        // IMG_1700000000000.jpg.
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // imageUri is saved before the chooser opens, because onActivityResult hands it back when
        // the camera app returns no data.
        imageUri = Uri.fromFile(file);
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit copy of the capture intent is made for each camera activity found, and each
        // copy carries the same EXTRA_OUTPUT file.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // The chooser's main choice is the image picker; the camera intents are added as extra
        // entries through EXTRA_INITIAL_INTENTS.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }


    // 刷新该页面
    public void refresh() {
        if (contentWebView != null) {
            contentWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMS_REQUEST_PHONE: {
                // The grant is checked again instead of reading grantResults, and a dial proceeds
                // only if CALL_PHONE is now held.
                if (PermissionChecker.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Log.i(TAG, "没有权限操作这个请求");
                }
                break;
            }
            case PERMS_REQUEST_PHOTO:
                if (PermissionChecker.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    take();
                } else {
                    Log.i(TAG, "没有权限操作这个请求");
                    // On denial, any pending upload callback is answered with null, so the page's
                    // file input is released instead of waiting.
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void callPhone() {
        // Reads the number back from preferences, because a permission result can arrive long
        // after the number was stored.
        phoneNumber = sp.getString("phoneNumber", "");
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            //开启拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void currentPage(String url) {
        Log.i(TAG, "currentPage===" + url);
        // Any URL that contains "home" counts as the home page. For example, "index.html#/home"
        // hides the back and close buttons and tells the host it is at the top level.
        if (url != null && url.contains("home")) {
            isHome = true;
            mHandler.sendEmptyMessage(SET_TITLE_BUTTON_GONE);
            if (onLevelChangeListener != null) {
                onLevelChangeListener.onLevelChange(true);
            }
            if (!isTitleEnable) {
                // On home, the title bar is hidden when titles are disabled or when from == 1. Any
                // other page shows the title bar.
                mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_GONE);
            }

            if (from == 1) {
                mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_GONE);
            }
        } else {
            isHome = false;
            mHandler.sendEmptyMessage(SET_TITLE_LAYOUT_VISIABLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Back goes one step back in WebView history. Close hides itself and reloads mUrl,
        // returning to the start page.
        if (v.getId() == R.id.back) {
            goBackJump();
        } else if (v.getId() == R.id.close) {
            close.setVisibility(View.GONE);
            if (contentWebView != null) {
                contentWebView.loadUrl(mUrl);
            }

        }
    }

    // Returns true when a history step was taken. When there is no history it returns false, so
    // the host can handle back itself.
    public boolean goback() {
        if (contentWebView.canGoBack()) {
            mHandler.sendEmptyMessage(HIDE_FLOAT);
            contentWebView.goBack();
            return true;
        }
        return false;
    }

    // Same as goback, but without a result, for use by the on-screen back button.
    public void goBackJump() {
        if (contentWebView.canGoBack()) {
            mHandler.sendEmptyMessage(HIDE_FLOAT);
            contentWebView.goBack();
        }
    }

    /**
     * 销毁webview
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating connect timer so that it no longer posts to mHandler.
        if (timer != null) {
            timer.cancel();
        }
        if (contentWebView != null) {
            contentWebView.removeAllViews();
            contentWebView.clearCache(true);
            // After destroy the reference is set to null, so the handler cases and click handlers
            // that check for null skip the WebView instead of using a destroyed one.
            contentWebView.destroy();
            contentWebView = null;
        }
    }
}
