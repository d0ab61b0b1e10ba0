/*
 * Adds WebView login cookies on top of the status bar helpers. Values read from a preferences file
 * or from UserCache are written as name=value cookies for the page URL, one cookie per call of the
 * private setCookie.
 */
package com.brisavan.util.sign;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.brisavan.util.cache.UserCache;

/**
 * 标准化界面工具类：状态栏（同 com.brisavan.basewebview.utils.MiaoUtil）及H5页面的登录cookie
 */
public class MiaoUtil extends com.brisavan.basewebview.utils.MiaoUtil {

    /**
     * 妙加SDK的开放平台身份（SDK保存在 MIAO_HEAL_SP 中）写入页面域名的cookie
     */
    public static void setCookies(Context context, String url) {
        android.content.SharedPreferences sp = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        // A missing preference key gives an empty value, so a cookie such as "app_id=" is still
        // set.
        setCookie(url, "app_id", sp.getString("miao_open_app_id", ""));
        setCookie(url, "open_id", sp.getString("miao_open_id", ""));
        setCookie(url, "access_token", sp.getString("miao_open_access_token", ""));
    }

    /**
     * 本地用户缓存的登录信息写入页面域名的cookie
     */
    public static void setCookie(Context context, String url) {
        UserCache userCache = UserCache.getInstance(context);
        setCookie(url, "ticket", userCache.getTicket());
        setCookie(url, "token", userCache.getToken());
    }

    private static void setCookie(String url, String name, String value) {
        // Skips URLs that are empty or have no host, and devices where WebView is unavailable.
        if (TextUtils.isEmpty(url) || Uri.parse(url).getHost() == null || !webViewIsInit()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, name + "=" + (value == null ? "" : value));
        // flush saves the cookies to storage at once.
        cookieManager.flush();
    }
}
