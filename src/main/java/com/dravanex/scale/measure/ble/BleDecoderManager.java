/*
 * GATT profile for body fat scales, built on BleManager. isRequiredServiceSupported finds the
 * characteristics and picks the service variant, and initGatt returns the notify characteristic.
 * Every notification or read result is passed unchanged to the Callback. The write methods and
 * readBattery use the characteristics found by isRequiredServiceSupported, so they depend on it
 * having run.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.scale.constant.BleConst;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 体脂秤的GATT：打开秤的通知特征值，命令写到写特征值，电量从电池服务读。
 * 有 FFF0 服务的是 Holtek 方案的秤。
 */
public class BleDecoderManager extends BleManager {

    public interface Callback {
        void onReceiveData(BluetoothGattCharacteristic characteristic);

        void setHoltek();
    }

    /**
     * Null until isRequiredServiceSupported finds them.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic batteryCharacteristic;

    public BleDecoderManager(Context context) {
        super(context);
    }

    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        // The FFE0 service wins when present; FFF0 is tried only when FFE0 is absent.
        BluetoothGattService service = gatt.getService(BleConst.UUID_SCALE_SERVICE);
        if (service != null) {
            notifyCharacteristic = service.getCharacteristic(BleConst.UUID_SCALE_NOTIFY);
            writeCharacteristic = service.getCharacteristic(BleConst.UUID_SCALE_WRITE);
        } else {
            // The callbacks object must implement Callback or the cast throws ClassCastException,
            // and setHoltek is called only for the FFF0 service.
            service = gatt.getService(BleConst.UUID_HOLTEK_SERVICE);
            if (service != null) {
                notifyCharacteristic = service.getCharacteristic(BleConst.UUID_HOLTEK_NOTIFY);
                writeCharacteristic = service.getCharacteristic(BleConst.UUID_HOLTEK_WRITE);
                ((Callback) callbacks).setHoltek();
            }
        }
        BluetoothGattService battery = gatt.getService(BleConst.UUID_BATTERY_SERVICE);
        // The battery service is optional; without it the characteristic stays null and support is
        // still decided below.
        batteryCharacteristic = battery == null ? null : battery.getCharacteristic(BleConst.UUID_BATTERY_INFO_READER);
        // Support depends only on the notify and write characteristics.
        return notifyCharacteristic != null && writeCharacteristic != null;
    }

    @Override
    protected Queue<BluetoothGattCharacteristic> initGatt(BluetoothGatt gatt) {
        Queue<BluetoothGattCharacteristic> queue = new LinkedList<>();
        // Only the notify characteristic is queued; the battery level is read on demand instead.
        queue.add(notifyCharacteristic);
        return queue;
    }

    @Override
    protected void onCharacteristicNotified(BluetoothGattCharacteristic characteristic) {
        ((Callback) callbacks).onReceiveData(characteristic);
    }

    /**
     * Reads and notifications share one callback, so the receiver must tell them apart by
     * characteristic UUID.
     */
    @Override
    protected void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        ((Callback) callbacks).onReceiveData(characteristic);
    }

    public boolean readBattery() {
        return readCharacteristic(batteryCharacteristic);
    }

    public boolean writeBleData(byte[] data) {
        return writeCharacteristic(writeCharacteristic, data);
    }

    /**
     * All three write methods send to the same characteristic.
     */
    public boolean writeScaleData(byte[] data) {
        return writeCharacteristic(writeCharacteristic, data);
    }

    public boolean writeModelData(byte[] data) {
        return writeCharacteristic(writeCharacteristic, data);
    }
}
