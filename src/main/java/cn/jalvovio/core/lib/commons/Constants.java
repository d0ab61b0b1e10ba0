/*
 * Keeps four open-platform values (app id, secret, open id, access token) in static fields that
 * act as a process-wide cache over the SharedPreferences file named by sharedPreferencesName. The
 * two save methods set the cache first and then persist the pair, either into the given
 * SharedPreferences or, when that is null, into the file fetched from MiaoCoreApplication's
 * context. Each getter returns its cached field and reloads it from that file only while it is
 * empty, so saved values survive a process restart.
 */
package cn.jalvovio.core.lib.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.MiaoCoreApplication;

public class Constants {
    public final static int SDK_VERSION = 15;
    public final static int PLAT = 4;
    /**
     * Unlike the two constants above, this is a mutable static, so any code can reassign it at run
     * time.
     */
    public static String SUBVERSION = "3";
    private static String OPEN_APPID = "";
    private static String OPEN_SECRET = "";
    private static String OPEN_ID = "";
    private static String ACCESS_TOKEN = "";

    public static void saveOpenAppID(SharedPreferences sp, String app_id, String secret) {
        OPEN_APPID = app_id;
        OPEN_SECRET = secret;
        Log.e("Constants", "MiaoCoreApplication.getMiaoContext() ===" + MiaoCoreApplication.getMiaoContext());
        // With neither a caller-supplied SharedPreferences nor a context, nothing is persisted and
        // the values live only in memory until the process ends.
        if (sp == null && MiaoCoreApplication.getMiaoContext() != null) {
            sp = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        }
        if (sp != null) {
            // commit() writes synchronously on the calling thread, and the id and secret go in one
            // edit so they are stored together.
            sp.edit().putString("miao_open_app_id", OPEN_APPID).putString("miao_open_secret", OPEN_SECRET).commit();
        }
    }

    public static String getOpenAppId() {
        // isEmpty treats null and "" alike, so a value stored as empty is read from disk again on
        // every call.
        if (TextUtils.isEmpty(OPEN_APPID) && MiaoCoreApplication.getMiaoContext() != null) {
            OPEN_APPID = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString("miao_open_app_id", "");
        }
        return OPEN_APPID;
    }

    public static String getOpenSecret() {
        if (TextUtils.isEmpty(OPEN_SECRET) && MiaoCoreApplication.getMiaoContext() != null) {
            OPEN_SECRET = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString("miao_open_secret", "");
        }
        return OPEN_SECRET;
    }

    public static void saveOpenID(SharedPreferences sp, String open_id, String access_token) {
        OPEN_ID = open_id;
        ACCESS_TOKEN = access_token;
        if (sp == null && MiaoCoreApplication.getMiaoContext() != null) {
            sp = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        }
        if (sp != null) {
            sp.edit().putString("miao_open_id", OPEN_ID).putString("miao_open_access_token", ACCESS_TOKEN).commit();
        }
    }

    public static String getOpenId() {
        if (TextUtils.isEmpty(OPEN_ID) && MiaoCoreApplication.getMiaoContext() != null) {
            OPEN_ID = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString("miao_open_id", "");
        }
        return OPEN_ID;
    }

    public static String getAccessToken() {
        if (TextUtils.isEmpty(ACCESS_TOKEN) && MiaoCoreApplication.getMiaoContext() != null) {
            ACCESS_TOKEN = MiaoCoreApplication.getMiaoContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
                    .getString("miao_open_access_token", "");
        }
        return ACCESS_TOKEN;
    }

    /**
     * This is a compile-time constant, so the methods above can use it even though it is declared
     * last.
     */
    public static final String sharedPreferencesName = "MIAO_HEAL_SP";
}
