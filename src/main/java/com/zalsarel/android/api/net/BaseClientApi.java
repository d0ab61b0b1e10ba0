/*
 * Base for REST clients: each instance builds its own Volley request queue whose HTTPS stack
 * trusts the CA certificate in the app's "ca.crt" asset. Subclasses build URLs with obtainUrl,
 * turn maps, lists or objects into JSON bodies with the parser helpers, add a bearer token, and
 * then pass each request to submitRequest. getSslSocketFactory also sets the process-wide default
 * socket factory for HttpsURLConnection. The gateway host comes from a system property, with a
 * fixed production URL used when the property is unset.
 */
package com.zalsarel.android.api.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalsarel.android.api.MoSDK;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zalsarel.lib.core.utils.Trace;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class BaseClientApi {
    protected static final String PROTOCAL_HEADER_AUTHORIZATION = "Authorization";
    protected static final String PROTOCAL_HEADER_AUTHORIZATION_VALUE = "Bearer %s";

    private static final String BASE_HOST_REST_PRODUCTION  = "https://api.vendor.example:3449";

    private Gson gson = new Gson();
    private RequestQueue mRequestQueue;
    private SSLSocketFactory sslSocketFactory = null;

    protected Context context = MoSDK.getContext();


    /**
     * If the certificate cannot be loaded, the exception is only printed and the HurlStack gets a
     * null socket factory.
     */
    protected BaseClientApi() {
        if (isSSLRequired() && sslSocketFactory == null) {
            try {
                sslSocketFactory = getSslSocketFactory(context.getAssets().open("ca.crt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HurlStack mHttpStack = new HurlStack(null, sslSocketFactory);
        mRequestQueue = Volley.newRequestQueue(context,mHttpStack);
    }

    protected void appendClientTokenAuthorizationHeader(GsonRequest<?> request, String clientToken) {
        // The header value becomes "Bearer " followed by the token.
        request.addHeader(PROTOCAL_HEADER_AUTHORIZATION, String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE, clientToken));
    }


    protected void submitRequest(Request<?> request) {
        // The getClass() equality check means only requests of exactly GsonRequest are logged, not
        // subclasses; only the last path segment is shown, so ".../v1/login" logs as "login".
        if(Trace.DEBUG_MODE && request.getClass() == GsonRequest.class) {
            GsonRequest<?> gRequest = (GsonRequest<?>)request;
            String url = request.getOriginUrl();
            int index = url.lastIndexOf("/");
            Trace.d("Post Url ["+url.substring(index+1,url.length())+"] with body: " + gRequest.getRequestBody());
        }
        mRequestQueue.add(request);
    }

    /**
     * This is plain concatenation with no separator added, so serviceUrl must carry its own
     * leading path separator if one is needed.
     */
    protected static String obtainUrl(String serviceUrl) {
        Trace.d(getBasicGatewayUrl() + serviceUrl);
        return getBasicGatewayUrl() + serviceUrl;
    }

    protected static String getBasicGatewayUrl() {
        // setting "mo.api.host" points the SDK at another server (e.g. a local one)
        return System.getProperty("mo.api.host", BASE_HOST_REST_PRODUCTION);
    }

    protected boolean isSSLRequired() {
        return true;
    }

    protected String parserRequestBodyFromMap(Map<String,Object> map) {
        return gson.toJson(map);
    }

    protected final String parserRequestBodyFromObject(Serializable obj) {
        return gson.toJson(obj);
    }

    protected String parserRequestBodyFromList(List<Object> list) {
        return gson.toJson(list);
    }

    /**
     * Builds a TLS socket factory whose trust comes only from the one CA certificate read from the
     * stream; the stream is closed even if parsing fails.
     */
    public static SSLSocketFactory getSslSocketFactory (InputStream certificateInputStream) throws Exception {

        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        InputStream caInput = new BufferedInputStream(certificateInputStream);
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory store, and this must happen before any
        // entry can be added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // The result wraps the factory's first trust manager, which the cast requires to be an
        // X509TrustManager.
        TrustManager[] trustManagers = ignoreExpiredCertificate(tmf);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);

        // This affects every HttpsURLConnection in the process that does not set its own factory;
        // the default gets the wrapped factory, while the caller gets the unwrapped one.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(context.getSocketFactory()));

        return context.getSocketFactory();
    }


    private static TrustManager[] ignoreExpiredCertificate(TrustManagerFactory tmf){
        final X509TrustManager origTrustmanager = (X509TrustManager)tmf.getTrustManagers()[0];

        // Every check and the issuer list are forwarded unchanged to the wrapped trust manager.
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return origTrustmanager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        origTrustmanager.checkClientTrusted(certs, authType);
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        origTrustmanager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    private static boolean isExpiryFailure(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof CertificateExpiredException) {
                return true;
            }
        }
        return false;
    }
}
