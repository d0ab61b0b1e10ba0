package com.zalsarel.android.api.net.error;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalsarel.android.api.R;
import com.zalsarel.android.api.utils.TextUtil;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.lib.core.utils.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class NetErrorParser {

    /**
     * Parse error message with Volley Error object, simply check network
     * Connection among the application, try parsing error message from Http
     * response, return null if the response not matching a valid application
     * error code.
     */
    public static String parseMessageWithVolleyError(VolleyError e) {
        try {

            if (e != null && e.getCause() != null) {
                Trace.e("Volley Request Error Caused By: " + e.getCause().getClass().getSimpleName() + ", message: " + e.getMessage());
                e.printStackTrace();
            }

            // Any I/O cause takes priority over the response. The message shows the cause's class
            // name with "Exception" changed to "Error", e.g. UnknownHostException becomes
            // UnknownHostError.
            if (e != null && e.getCause() != null && e.getCause() instanceof IOException) {
                return TextUtil.trans(R.string.net_error_host_not_resolved, e.getCause().getClass().getSimpleName().replace("Exception", "Error"));
            }

            // Checked after the IO cause, so a timeout that wraps an IOException gets the host
            // message instead.
            if (e != null && e instanceof TimeoutError) {
                return TextUtil.trans(R.string.net_error_connection_timeout);
            }

            if (e != null && e.networkResponse != null) {
                // This can return null for status codes that no branch handles, such as 500, and
                // that null reaches the caller.
                return parseInvalidResponse(e);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return TextUtil.trans(R.string.net_error_message_without_code);

    }

    private static String parseInvalidResponse(final VolleyError e) throws Exception {

        if (e != null && e.networkResponse != null) {

            int statusCode = e.networkResponse.statusCode;

            // Application exception, parse the error code and get the resource id
            // of the error message.
            if (statusCode == 404) {
                return TextUtil.trans(R.string.net_error_resouce_not_found);
            } else if (statusCode == 502) {
                return TextUtil.trans(R.string.net_error_service_not_accessable);
            }

            switch (statusCode) {
                // 401 got unlike other errors, a 401 error always indect the user token has expired.
                case 401:
                    return TextUtil.trans(R.string.unauthorized_error);
                case 400:
                    // Bad Request
                    int applicationErrorCode = parseApplicationErrorCode(e);

                    // A known code with no mapped resource still reaches TextUtil.trans, with
                    // resource id 0.
                    if (applicationErrorCode != 0) {
                        int messageResourceId = ErrorCodeParser.getI18NMessageResourceWithErrorCode(applicationErrorCode);
                        return TextUtil.trans(messageResourceId);
                    } else {
                        return TextUtil.trans(R.string.net_error_message_without_code);
                    }
                default:
                    break;
            }

        }
        // Also reached when e or its response is null, but only through direct use. The public
        // caller has already checked both.
        return null;
    }

    /**
     * Returns the HTTP status, or 0 when there is no response (for example a connection failure).
     */
    public static int parseHttpResponseStatusCode(VolleyError e) {

        if (e != null && e.networkResponse != null) {
            return e.networkResponse.statusCode;
        }
        return 0;
    }

    /**
     * Parse the custom application error code from a response with HTTP Status
     * code 400 (Bad Request).
     * Return 0 if there are any exceptions, such as illegal system state,
     * network connection problems, etc.
     */
    public static int parseApplicationErrorCode(VolleyError e) {
        try {

            if (e != null && e.networkResponse != null && e.networkResponse.data != null) {
                // Decodes the body with the charset from the response headers. An unsupported
                // charset is caught below and gives 0.
                String jsonString = new String(e.networkResponse.data, HttpHeaderParser.parseCharset(e.networkResponse.headers));
                if (Trace.DEBUG_MODE) Trace.e("Error API Response:" + jsonString);

                // The body is expected to be a JSON object whose values are error objects, e.g.
                // {"error":{"code":1101,...}}.
                HashMap<String, DTOApiError> errors = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, DTOApiError>>() {
                }.getType());
                // Returns the code of the first entry only. HashMap order is not defined, so with
                // several entries the result can be any of them. An empty map returns 0.
                for (String key : errors.keySet()) {
                    // A null error object or a null code throws here, is caught below, and gives
                    // 0.
                    return errors.get(key).getCode();
                }
            }

        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            // Response do not have error code.
        }
        return 0;
    }

}
