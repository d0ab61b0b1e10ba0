/*
 * Stand-in for the JsBridge fork's ILoadUrlStatus (com.sq580.jsbridge.utils, not served by a
 * registry): told when a page starts and finishes loading.
 */
package com.sq580.jsbridge.utils;

public interface ILoadUrlStatus {
    void loadStart();

    void loadFinish();
}
