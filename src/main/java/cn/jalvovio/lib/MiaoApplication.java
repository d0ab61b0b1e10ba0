/*
 * A static entry point that checks the app id and secret, records the application context and
 * hands initialization to MiaoCoreApplication. Later calls fetch managers, web clients and
 * device-serial setup from that same core class. A repeat init with the same credentials as those
 * stored in the MIAO_HEAL_SP preferences skips the core call and reports success directly.
 * getDevcieId derives an identifier string from a tag.
 */
package cn.jalvovio.lib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.MiaoCoreApplication;
import cn.jalvovio.core.lib.utils.DeviceHex;
import cn.jalvovio.lib.listeners.MiaoInitListener;

public class MiaoApplication {

    /**
     * Null until init passes both empty checks and reaches the point where the application context
     * is stored.
     */
    public static Context getMiaoContext() {
        return miaoContext;
    }

    private static Context miaoContext;

    private static String TAG = "MiaoApplication";
    public final static String sharedPreferencesName = "MIAO_HEAL_SP";

    /**
     * A copy of MiaoCoreApplication.isReal taken right after core init returns; later changes in
     * the core class are not reflected here.
     */
    public static Boolean isReal = false;

    /**
     * 是否已初始化
     */
    private static boolean iSinit;

    /**
     * Synchronized on the class, so concurrent init calls run one at a time. initListener must be
     * non-null because it is called on empty input, with error code 0.
     */
    public synchronized static void init(Application application, String openAppid, String openSecret, MiaoInitListener initListener) {
        if (TextUtils.isEmpty(openAppid)) {
            initListener.onError(0, "openAppid不能为空");
            return;
        }
        if (TextUtils.isEmpty(openSecret)) {
            initListener.onError(0, "openSecret不能为空");
            return;
        }

        // The three stored values are only read here, to decide whether the shortcut below
        // applies.
        String openAppidStr = application.getSharedPreferences(MiaoApplication.sharedPreferencesName, Context.MODE_PRIVATE).getString("miao_open_app_id", "");
        String openSecretStr = application.getSharedPreferences(MiaoApplication.sharedPreferencesName, Context.MODE_PRIVATE).getString("miao_open_secret", "");
        String openKeyStr = application.getSharedPreferences(MiaoApplication.sharedPreferencesName, Context.MODE_PRIVATE).getString("open_key", "");
        // All conditions must hold. For example, a second call with a different secret, or an
        // empty stored open_key, runs the full core init again.
        if (miaoContext != null && iSinit && !TextUtils.isEmpty(openAppidStr) && !TextUtils.isEmpty(openSecretStr) && !TextUtils.isEmpty(openKeyStr) && openAppid.equals(openAppidStr) && openSecret.equals(openSecretStr)) {
            //已经初始化过，且两次传入的openAppid和openSecret相同，则直接回调成功
            initListener.onSuccess();
            return;
        }
        miaoContext = application.getApplicationContext();
        // On this path the listener is not called here; any result reaches it through the core
        // call.
        MiaoCoreApplication.init(application, openAppid, openSecret, initListener);
        isReal = MiaoCoreApplication.isReal;
        Log.e(TAG, "init:  "+MiaoCoreApplication.isReal );
        // Set once the core call returns, whatever the listener was told.
        iSinit = true;
    }

    /**
     * 获取miaoHealth、miaoHealth为一些接口的集合
     */
    public static MiaoHealth getMiaoHealthManager() {
        return MiaoCoreApplication.getMiaoHealthManager();
    }

    public static MiaoHealthElder getMiaoHealthElderManager() {
        return MiaoCoreApplication.getMiaoHealthElderManager();
    }


    /**
     * @param client 被包装的WebViewClient
     * @return webView的client
     */
    protected static MiaoWebViewClient getMiaoCoreWebViewClient(WebViewClient client) {
        return MiaoCoreApplication.getMiaoWebViewClient(client);
    }

    protected static void setDeviceSn(WebView webView, String deviceSn, String Functional_id) {
        MiaoCoreApplication.setDeviceSn(webView, deviceSn, Functional_id);
    }

    /**
     * Returns "MiaoHealth_" + tag encoded by DeviceHex. If encoding throws, the plain prefixed
     * string is returned instead. A null tag becomes "MiaoHealth_null" through string
     * concatenation.
     */
    public static String getDevcieId(String tag) {
        String strSource = "MiaoHealth_" + tag;
        String strResult = "MiaoHealth_" + tag;
        try {
            byte[] bytes = strSource.toString().getBytes("utf-8");
            strResult = new String(DeviceHex.encodeHex(bytes));
        } catch (Exception e) {

        }
        return strResult;
    }

}
