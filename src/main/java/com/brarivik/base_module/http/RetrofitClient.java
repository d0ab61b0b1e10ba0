/*
 * Keeps one Retrofit instance built for the current SDKUtils.API_HOST and hands out service
 * proxies from it. Each getInstance call compares the stored host with API_HOST and rebuilds
 * OkHttp and Retrofit when they differ. Proxies created before that keep the old address.
 */
package com.brarivik.base_module.http;

import com.brarivik.base_module.SDKUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端：地址为 SDKUtils.API_HOST（SDKUtils.init 设置），请求头由 BaseInterceptor 添加
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final Retrofit retrofit;
    private final String host;

    private RetrofitClient(String host) {
        this.host = host;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BaseInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Gson maps JSON bodies to the model classes, and the RxJava2 adapter lets service methods
        // return Observables; the builder throws on a host it cannot parse or whose path does not
        // end in '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 服务器地址改变（重新 init）后重建
     */
    public static synchronized RetrofitClient getInstance() {
        // Being synchronized keeps two threads from each building a client for the same host.
        if (instance == null || !instance.host.equals(SDKUtils.API_HOST)) {
            instance = new RetrofitClient(SDKUtils.API_HOST);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
