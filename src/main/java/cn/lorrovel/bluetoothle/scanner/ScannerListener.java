/*
 * Receives scan results one at a time, then a call when the scan stops.
 */
package cn.lorrovel.bluetoothle.scanner;

public interface ScannerListener {

    /**
     * 扫描到设备时回调
     * @param device
     */
    void onScan(ScanDeviceWrapper device);

    /**
     * 扫描停止时回调
     */
    void onStop();
}
