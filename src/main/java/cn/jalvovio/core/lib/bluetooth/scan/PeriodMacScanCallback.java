/*
 * Narrows a timed scan to one address. Results whose address differs from mac, ignoring case, are
 * dropped, and the first match calls onDeviceFound once per instance. Subclasses still implement
 * onScanTimeout from the parent.
 */
package cn.jalvovio.core.lib.bluetooth.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时扫描指定 MAC 的设备，找到后回调一次 onDeviceFound
 */
@TargetApi(18)
public abstract class PeriodMacScanCallback extends PeriodScanCallback {

    private final String mac;
    private final AtomicBoolean hasFound = new AtomicBoolean(false);

    public PeriodMacScanCallback(String mac, long timeoutMillis) {
        super(timeoutMillis);
        this.mac = mac;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null || mac == null || !mac.equalsIgnoreCase(device.getAddress())) {
            return;
        }
        // compareAndSet lets only one of several repeated or concurrent matches through.
        if (hasFound.compareAndSet(false, true)) {
            onDeviceFound(device, rssi, scanRecord);
        }
    }

    public abstract void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
