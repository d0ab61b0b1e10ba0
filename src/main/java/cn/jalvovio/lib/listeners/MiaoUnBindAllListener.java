/*
 * Unbind-all callbacks: an int response code, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindAllListener {
    void onUnBindResponse(int code);

    void onError(int code,String errMsg);

}
