/*
 * Stand-in for the JsBridge library's CallBackFunction (com.sq580.jsbridge, not served by a
 * registry): the reply to one page message, handed back to the page's callback.
 */
package com.sq580.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
