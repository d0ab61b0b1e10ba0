/*
 * Registration callbacks: success with no data, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoRegisterListener {

    void onSuccess();

    void onError(int code,String msg);
}
