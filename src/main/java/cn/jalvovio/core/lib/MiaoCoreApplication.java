/*
 * Stores the application context and the open app id and secret, hands them to the MiaoHealthImpl
 * singleton, then starts a delayed background upload of cached request URLs. init must run before
 * the manager getters and sendCacheUrl, because they read the context it stores. Cached URL files
 * come from FileManager and are handed to CacheDataRequestManager according to their GET or POST
 * file suffix. deleteAllCacheUrls removes the whole cache directory that this upload reads from.
 */
package cn.jalvovio.core.lib;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.cache.CacheDataRequestManager;
import cn.jalvovio.core.lib.cache.FileManager;
import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.core.lib.net.NetUtils;
import cn.jalvovio.core.lib.net.Urls;
import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.core.lib.utils.Utils;
import cn.jalvovio.core.lib.webview.MiaoCoreWebViewClient;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.MiaoHealthElder;
import cn.jalvovio.lib.listeners.MiaoInitListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MiaoCoreApplication {
    /**
     * Always an application context, because both init and setMiaoContext store
     * getApplicationContext() rather than the object passed in.
     */
    private static Context miaoContext;
    /**
     * Defaults to true until init replaces it with Utils.getReal(); in this class
     * getMiaoHealthManager only logs it.
     */
    public static Boolean isReal = true;
    public static String mOpenAppid;
    public static String mOpenSecret;
    /**
     * Counter passed to NetUtils.makeHeader; each setDeviceSn call sends the current value and
     * then increments it, so the first call sends 0, the next 1.
     */
    private static long sequence_no;
    /**
     * Delay in milliseconds, here 30 seconds, that the upload thread waits before it scans the
     * cached URL files.
     */
    private final static long SLEEP_TIME = 30000; // 休眠时间
    /**
     * True while no upload thread is running; the thread sets it false when it starts and true
     * after the scan, so a sendCacheUrl call in that window returns without starting another
     * thread.
     */
    private static boolean isCacheRequestFinish = true;

    public static Context getMiaoContext() {
        return miaoContext;
    }

    public static void setMiaoContext(Context miaoContext) {
        MiaoCoreApplication.miaoContext = miaoContext.getApplicationContext();
    }

    /**
     * 初始化
     */

    public static void init(Application app, String openAppId,String openSecret, MiaoInitListener miaoInitListener){
        // Stored before the MiaoHealthImpl call so getInstance and the permission check in
        // sendCacheUrl both get a non-null context.
        miaoContext = app.getApplicationContext();
        isReal = Utils.getReal();
        mOpenAppid = openAppId;
        mOpenSecret = openSecret;
        MiaoHealthImpl.getInstance(miaoContext).initWithAppid(app,openAppId,openSecret,miaoInitListener);
        Log.i("MiaoCoreApplication","MiaoCoreApplication===init======"+openAppId);
        // The upload sleeps SLEEP_TIME on its own thread, so init returns without waiting for it.
        sendCacheUrl();
    }

    /**
     * 获取MiaoHealth实例
     */
    public static MiaoHealth getMiaoHealthManager(){
        MiaoLog.e("MiaoCoreApplication","检查环境 "+ isReal);
        return MiaoHealthImpl.getInstance(miaoContext);
    }
    /**
     * 获取MiaoHealth Elder实例
     */
    public static MiaoHealthElder getMiaoHealthElderManager(){
        return MiaoHealthElderImpl.getInstance(miaoContext);
    }

    /**
     * 获取 MiaoCoreWebViewClient
     */
    public static MiaoCoreWebViewClient getMiaoWebViewClient(WebViewClient webViewClient){
        Log.e("MiaoCoreApplication", "getMiaoWebViewClient: " );
        return  new MiaoCoreWebViewClient(webViewClient) ;
    }


    /**
     * 给webview输入device_sn
     */

    public static void setDeviceSn(WebView webView,String device_sn,String device_no){

        // The bind URL carries the stored credentials, device_sn and a millisecond timestamp;
        // device_no is accepted but not put into the params.
        HashMap params = new HashMap();
        params.put("open_appid",Constants.getOpenAppId());
        params.put("access_token",Constants.getAccessToken());
        params.put("open_id",Constants.getOpenId());
        params.put("device_sn",device_sn);
        params.put("timestamp",System.currentTimeMillis());
        String url = NetUtils.makeURL(Urls.ACTION_WEBVIEW_BIND_URL,params);
        webView.loadUrl(url, NetUtils.makeHeader(sequence_no++));

    }

    /**
     * 给后台传GET和POST请求的URL
     */
    public static void sendCacheUrl(){
        if (!isCacheRequestFinish) {
            return;
        }
        // Without external-storage write permission nothing is scanned and the flag stays true, so
        // a later call can try again.
        if (ContextCompat.checkSelfPermission(miaoContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // 在新线程中执行发送
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCacheRequestFinish = false;

                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                CacheDataRequestManager requestManager = CacheDataRequestManager.getInstance();
                FileManager fileManager = FileManager.getInstance();
                // Iterates over its own ArrayList copy of the names FileManager returns.
                ArrayList<String> fileNames = new ArrayList<>(fileManager.getUrlFileName());
                for (String file : fileNames) {
                    // Empty names are skipped, and the rest are routed by trimmed suffix:
                    // "a_GET.dat" goes to setGETRequset, "a_POST.dat" to setPOSTRequset, and any
                    // other name is ignored.
                    if (TextUtils.isEmpty(file)) {
                        continue;
                    }
                    if (file.trim().endsWith("_GET.dat")) { // 表示GET请求URLs
                        requestManager.setGETRequset(file);
                    } else if (file.trim().endsWith("_POST.dat")) { // 表示POST请求URLs
                        requestManager.setPOSTRequset(file);
                    }
                }
                isCacheRequestFinish = true;
            }
        }).start();
    }

    /**
     * 删除Cache目录所有URL
     */
    public static void deleteAllCacheUrls() {
        FileManager fileMananger = FileManager.getInstance();
        // Deletes the directory as a whole, including the URL files sendCacheUrl would scan.
        fileMananger.deleteDirectory(fileMananger.getCacheDirectory());
    }

}
