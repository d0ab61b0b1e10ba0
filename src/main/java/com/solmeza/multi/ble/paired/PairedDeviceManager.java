/*
 * Probes the bonded devices in one round: each LE device with a name and address gets its own
 * discovery task. Any device whose GATT exposes the service UUID from BleGattAttributes has its
 * bond removed. Failed probes are retried until the retry count limit. The map holds only devices
 * still being probed, so a round ends once every entry is removed, and only then can a new round
 * start.
 */
package com.solmeza.multi.ble.paired;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import com.solmeza.multi.ble.BleGattAttributes;
import com.solmeza.multi.util.PairedDeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairedDeviceManager {
    private static final String TAG = "PairedDeviceDiscovered";

    private static final PairedDeviceManager manager = new PairedDeviceManager();
    /**
     * Address to retries already made; an entry means that device is still being probed.
     */
    private Map<String, Integer> mRetryTimesMap = new HashMap<>();

    public static PairedDeviceManager getManager() {
        return manager;
    }

    public void removeTargetDeviceFromPairedList() {
        List<BluetoothDevice> list = PairedDeviceUtils.getAllPairedDevices();
        if ( list == null || list.size() == 0 ) {return;}
        //  已经开启服务的不需要再次重新运行任务
        if (mRetryTimesMap.size() > 0) {return;}
        for (BluetoothDevice device : list) {
            // Devices that are not LE-only, or that lack a name, are skipped.
            if ( !TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(device.getAddress()) && device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                // Added before start because restart ignores addresses missing from the map.
                mRetryTimesMap.put(device.getAddress(), 0);
                start(device);
            }
        }

    }

    private void start(BluetoothDevice device) {
        PairedDeviceDiscoveredServicesTask task = new PairedDeviceDiscoveredServicesTask(device);
        task.start(new PairedDeviceDiscoveredServicesTask.IServicesDiscoveredListener() {
            @Override
            public void onSuccess(BluetoothDevice device, BluetoothGatt gatt) {
                handle(device.getAddress(), gatt);
            }

            @Override
            public void onFailed(BluetoothDevice device) {
                restart(device);
            }
        });
    }

    private void restart(BluetoothDevice device) {
        // Devices already finished, by success or by giving up, get no further attempts.
        if ( !mRetryTimesMap.containsKey(device.getAddress()) ) { return;}
        // The count starts at 0 and goes up after each restart, so a device gets three retries
        // before probing of it stops.
        if ( mRetryTimesMap.get(device.getAddress()) >= 3) {
            Log.e(TAG, "out of max retry times, stop probing, address =" + device.getAddress());
            mRetryTimesMap.remove(device.getAddress());
            return;
        }
        Log.e(TAG, "restart time is " + String.valueOf(mRetryTimesMap.get(device.getAddress())) + ", address =" + device.getAddress());
        start(device);
        // A device that fails every time goes 0, 1, 2, 3 and is dropped at its fourth failure.
        mRetryTimesMap.put(device.getAddress(), mRetryTimesMap.get(device.getAddress()) + 1);
    }

    private void handle(String address, BluetoothGatt gatt) {
        // This runs inside the task's onSuccess, before release closes gatt.
        if (isSelfDevice(gatt)) {
            BluetoothDevice device = PairedDeviceUtils.getPairedDeviceByMacAddress(address);
            if (device != null) {
                PairedDeviceUtils.removeBondState(device);
                Log.e(TAG, "remove device, address =" + device.getAddress());
            }
        }
        // The entry is removed whether or not a bond was removed.
        mRetryTimesMap.remove(address);
    }

    private boolean isSelfDevice(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(BleGattAttributes.SERVICE_UUID);
        return service != null;
    }
}
