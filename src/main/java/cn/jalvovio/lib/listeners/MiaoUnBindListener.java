/*
 * Unbind callbacks: an int response code, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindListener {

    void onUnBindResponse(int code);

    void onError(int code,String errMsg);

}
