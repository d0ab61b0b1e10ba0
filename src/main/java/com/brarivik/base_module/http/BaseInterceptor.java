/*
 * OkHttp interceptor that rebuilds each outgoing request before passing it on. It strips the
 * user-agent header and adds the BRARIVIK_PLATFROM header. For any URL not containing BaseApi's
 * user-search path, it also sets a bearer Authorization header from SDKUtils.token.
 */
package com.brarivik.base_module.http;

import com.brarivik.base_module.SDKUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request request;
        // the login request goes out without the token
        if (original.url().toString().contains("/cs_server/srm/public/search/user")){
            request = original.newBuilder()
                    .removeHeader("user-agent")
                    .addHeader("BRARIVIK_PLATFROM", "ANDROID")
                    .build();
        }else {
            // header() replaces any Authorization value already present, while addHeader() appends
            // beside existing values. The token is read on every request, so a token updated later
            // applies to the calls that follow.
            request = original.newBuilder()
                    .removeHeader("user-agent")
                    .addHeader("BRARIVIK_PLATFROM", "ANDROID")
                    .header("Authorization", "Bearer " + SDKUtils.token)
                    .build();
        }

        // Only the rebuilt request is passed on, so later interceptors see the rewritten headers,
        // not the original ones.
        return chain.proceed(request);
    }
}
