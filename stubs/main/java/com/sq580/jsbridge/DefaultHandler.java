/*
 * Stand-in for the JsBridge library's DefaultHandler (com.sq580.jsbridge, not served by a
 * registry): the handler of page messages sent without a handler name.
 */
package com.sq580.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
