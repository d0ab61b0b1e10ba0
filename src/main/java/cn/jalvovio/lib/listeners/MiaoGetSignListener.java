/*
 * Callbacks delivering a string through onUnBindResponse, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoGetSignListener {
    void onUnBindResponse(String sin);

    void onError(int code,String errMsg);

}
