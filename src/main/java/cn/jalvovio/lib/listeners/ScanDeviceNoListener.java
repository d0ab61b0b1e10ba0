/*
 * Scan callbacks: a device number string, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface ScanDeviceNoListener {

    void onScanResult(String deviceNo);

    void onError(int code, String errMsg);


}
