/*
 * Mutable value object for one scan result: the device, its signal strength and the raw
 * advertisement record as received from the scan callback.
 */
package cn.lorrovel.bluetoothle.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 自定义wrapper
 */
public class ScanDeviceWrapper{
    //蓝牙设备
    private BluetoothDevice device;
    //信号强度
    private int rssi;
    //广播内容
    private byte[] scanRecord;

    /**
     * Stores the array reference as given, without copying.
     */
    public ScanDeviceWrapper(BluetoothDevice device, int rssi, byte[] scanRecord){
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public int getRssi() {
        return this.rssi;
    }

    /**
     * Returns the stored array itself, so changes made by one caller are seen by every other
     * holder of this result.
     */
    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    public void setDevice(BluetoothDevice device) {
        this.device=device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
