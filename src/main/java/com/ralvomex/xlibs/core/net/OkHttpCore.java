/*
 * Lazily built shared OkHttp client with a 15 s connect timeout and a 30 s read timeout; init must
 * run before getInstance, which throws otherwise.
 */
package com.ralvomex.xlibs.core.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app, made by init(Context) on first use.
 */
public class OkHttpCore {

    private static OkHttpClient client;

    public static synchronized void init(Context context) {
        // Later init calls keep the first client.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static OkHttpClient getInstance() {
        if (client == null) {
            throw new IllegalStateException("OkHttpCore.init(Context) has not been called");
        }
        return client;
    }
}
