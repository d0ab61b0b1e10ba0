/*
 * Wraps one BLE scan hit (device, signal strength and parsed advertisement) as a Parcelable so it
 * can travel inside an Intent. Only the raw advertisement bytes cross the parcel, and both
 * constructors rebuild the ScanRecord from bytes. getLocalName prefers the system's device name
 * over the name carried in the advertisement.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描到的设备，经本地广播 action_device_appear 发出。
 */
public class ScanResult implements Parcelable {

    private BluetoothDevice device;
    private int rssi;
    private ScanRecord scanRecord;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = new ScanRecord(scanRecord);
    }

    /**
     * Reads in the order writeToParcel writes: device, rssi, then the advertisement bytes.
     * Changing one side without the other corrupts every later field.
     */
    protected ScanResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = new ScanRecord(in.createByteArray());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        // device must be non-null, or this throws NullPointerException.
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    /** 设备名：系统已知的名字，没有时用广播中的名字 */
    public String getLocalName() {
        // getName can return null for a device the system has not named, so the advertised name is
        // the fallback.
        String name = device.getName();
        return name != null ? name : getTruthLocalName();
    }

    /** 广播数据中的设备名 */
    public String getTruthLocalName() {
        return scanRecord.getLocalName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        // Only the bytes are written, so the reading side rebuilds an equivalent ScanRecord from
        // them.
        dest.writeByteArray(scanRecord.getBytes());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
