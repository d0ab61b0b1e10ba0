/*
 * Stand-in for the JsBridge library's BridgeHandler (com.sq580.jsbridge, a fork of a WebView
 * JavaScript bridge that no registry serves): answers one message the page sent to a handler name.
 */
package com.sq580.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
