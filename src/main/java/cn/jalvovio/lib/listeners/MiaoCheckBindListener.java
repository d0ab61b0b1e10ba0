/*
 * Bind-check callbacks: an integer status, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoCheckBindListener {

    void onCheckBindRespone(int status);

    void onError(int errCode,String errMessage);
}
