/*
 * A Volley request that sends a JSON string body and parses the response into mClass with Gson.
 * Results go to a RestApi.RequestCallback set through setRequestCallback, not to a Volley
 * listener. Content-Type and Accept-Version are written into the shared header map each time
 * Volley asks for the headers, while extra headers such as Authorization are added earlier with
 * addHeader. On failure, deliverError turns the VolleyError into a code and message through
 * NetErrorParser, or uses code 0 when there is no network.
 */
package com.zalsarel.android.api.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalsarel.android.api.MoSDK;
import com.zalsarel.android.api.net.error.NetErrorParser;
import com.zalsarel.android.api.utils.WifiUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.lib.core.utils.Trace;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T>{
    private static final String PROTOCOL_CHARSET = "utf-8";
    protected static final String PROTOCAL_HEADER_API_VERSION = "2.0";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private static final String PROTOCAL_HEADER_TYPE = "application/json";

    private Gson mGson = new Gson();
    private Class<T> mClass;
    private RestApi.RequestCallback<T> mCallback;
    private final String mRequestBody;
    private String mHeaderType;
    private Map<String,String> mHeaders = new HashMap<String,String>();
    private Context context;
    /**
     * Requests default to POST when no method is given.
     */
    public GsonRequest(String url, String requestBody, Class<T> clazz) {
        this(Method.POST, url, requestBody, clazz);
    }

    public GsonRequest(int method, String url, String requestBody, Class<T> clazz) {
        super(method,url,null);
        this.mClass     = clazz;
        this.context    = MoSDK.getContext();
        this.mRequestBody    = requestBody;
    }

    @Override
    public final byte[] getBody() {
        try {
            // A null body sends no body bytes; otherwise the string is encoded as UTF-8.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    public void setHeaderType(String headerType) {
        this.mHeaderType = headerType;
    }

    public String getHeaderType() {
        return mHeaderType;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // These puts run on every call and overwrite any Content-Type or Accept-Version set
        // through addHeader; an empty header type counts as unset.
        if(mHeaderType != null && mHeaderType.length() > 0) {
            mHeaders.put("Content-Type", mHeaderType);
        } else {
            mHeaders.put("Content-Type", PROTOCAL_HEADER_TYPE);
        }
        mHeaders.put("Accept-Version", PROTOCAL_HEADER_API_VERSION);
        // The live map is returned, so it holds both these defaults and every header added with
        // addHeader.
        return mHeaders;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        // A custom header type gets the UTF-8 charset appended, e.g. "text/plain" becomes
        // "text/plain; charset=utf-8".
        return  (mHeaderType != null && mHeaderType.length() > 0 ) ?
                String.format("%s; charset=%s", mHeaderType, PROTOCOL_CHARSET) : PROTOCOL_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers, and an
            // unsupported charset becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if(Trace.DEBUG_MODE) {
                String url = getOriginUrl();
                int index = url.lastIndexOf("/");
                Trace.d("["+url.substring(index+1,url.length())+"] Response:"+json);
            }
            // Cache metadata is taken from the response headers, so Volley's caching follows the
            // server's cache directives.
            return Response.success(
                    mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected final void deliverResponse(T response) {
        if(mCallback != null) {
            // The request URL is passed as the first argument, so one callback can tell its
            // requests apart.
            mCallback.onSuccess(getUrl(), response);
        }
    }

    @Override
    public final void deliverError(VolleyError error) {
        super.deliverError(error);
        if(mCallback != null) {
            // Network availability is checked first, so offline failures always report code 0 with
            // a fixed message instead of a parsed server error.
            if(WifiUtil.isNetworkAvailable(context) == false) {
                mCallback.onResponseError(0,"网络连接不可用");
            } else {
                int code = NetErrorParser.parseApplicationErrorCode(error);
                String msg = NetErrorParser.parseMessageWithVolleyError(error);
                mCallback.onResponseError(code, msg);
            }
            // Runs after every error callback but only writes a warning log.
            checkLoginStatus();
        }
    }

    private void checkLoginStatus() {
        Trace.e("Warning: this request is under un-login status");
    }

    /**
     * This must be set before the request is queued; with no callback, both results and errors are
     * dropped.
     */
    public void setRequestCallback(RestApi.RequestCallback<T> callback) {
        mCallback = callback;
    }

}
