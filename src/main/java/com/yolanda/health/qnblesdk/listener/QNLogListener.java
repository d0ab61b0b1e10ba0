/*
 * Declares a single callback that receives log text.
 */
package com.yolanda.health.qnblesdk.listener;

public interface QNLogListener {

    void onLog(String log);
}
