/*
 * Holds one Bluetooth device found by a scan, with its signal strength and raw scan record bytes,
 * filled either by the three-argument constructor or by setters on an empty instance.
 */
package com.ixlevia.ble.bean;

import android.bluetooth.BluetoothDevice;

public class ScanResult {

    private BluetoothDevice device;

    private int rssi;

    private byte[] scanRecord;

    public ScanResult() {

    }

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes show here.
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
