/*
 * Initialization callbacks: success with no data, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoInitListener {

    void onError(int code, String errMsg);

    void onSuccess();
}
