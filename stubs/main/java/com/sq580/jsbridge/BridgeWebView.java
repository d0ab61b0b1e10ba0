/*
 * Stand-in for the JsBridge library's BridgeWebView (com.sq580.jsbridge, a fork of a WebView
 * JavaScript bridge that no registry serves). It keeps the handlers registered by name and a default
 * handler, and registers the Java object "SQ580JsBridge" whose send(handlerName, data, callbackId)
 * the page calls (through window.WebViewJavascriptBridge.callHandler / send, which BridgeWebViewClient
 * installs). The message is handled on the main thread; the handler's reply goes back to the page as
 * WebViewJavascriptBridge._handleMessageFromNative({"responseId": callbackId, "responseData": reply}).
 */
package com.sq580.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    public static final String JS_OBJECT = "SQ580JsBridge";

    /** The page side of the bridge, defined once per page on top of the Java object. */
    static final String PAGE_BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;function send(h,d,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "window." + JS_OBJECT + ".send(h||'',typeof d==='string'?d:JSON.stringify(d),id);}"
            + "window.WebViewJavascriptBridge={callHandler:send,send:function(d,cb){send('',d,cb);},"
            + "_handleMessageFromNative:function(m){var o=typeof m==='string'?JSON.parse(m):m;"
            + "var cb=cbs[o.responseId];if(cb){delete cbs[o.responseId];cb(o.responseData);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageBridge(), JS_OBJECT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** One message from the page: the named handler (or the default one) answers it. */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String reply) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject message = new JSONObject();
                try {
                    message.put("responseId", callbackId);
                    message.put("responseData", reply);
                } catch (JSONException e) {
                    return;
                }
                loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                        + JSONObject.quote(message.toString()) + ");");
            }
        });
    }

    /** The Java object the page calls; messages are handled on the main thread. */
    public class PageBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
