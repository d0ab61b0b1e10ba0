/*
 * Bind callbacks: an error code with message, or success with a device string.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoBindListener {

    void onError(int errCode,String errMessage);
    void onBindDeviceSuccess(String devicecSn);
}
