/*
 * Keeps one DeviceConnector per device address in a process-wide LRU cache, creating connectors on
 * demand and closing any connector the cache drops. Lookups through get mark an entry as recently
 * used, so the least recently requested device is the one closed once the size limit is exceeded.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

/**
 * BluetoothDevice连接缓存类
 */
class DeviceConnectorCache extends LruCache<String, DeviceConnector> {
    private static final String TAG = "ConnectorCache";

    private static DeviceConnectorCache INSTANCE;

    static {
        //默认缓存大小
        int size = 4;
        // Capacity counts entries: 4 connectors, or 7 from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = 7;
        }
        INSTANCE = new DeviceConnectorCache(size);
    }

    private DeviceConnectorCache(int maxSize) {
        super(maxSize);
    }

    static DeviceConnector getConnector(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            throw new NullPointerException("BluetoothDevice device is null");
        }
        String address = bluetoothDevice.getAddress();
        DeviceConnector connector = INSTANCE.get(address);
        if (connector == null) {
            connector = new DeviceConnector(context.getApplicationContext(), bluetoothDevice);
            INSTANCE.put(address, connector);
        }
        return connector;
    }

    static void clearAll() {
        // A negative target makes LruCache evict every entry, so each cached connector is closed
        // through entryRemoved.
        INSTANCE.trimToSize(-1);
    }

    static void closeConnector(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Closes the cached connector but leaves it in the cache, so a later getConnector returns
        // the same instance.
        DeviceConnector connector = INSTANCE.get(address);
        if (connector != null) {
            connector.close();
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, DeviceConnector oldValue, DeviceConnector newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (BluetoothLeApp.isDebugEnable()) {
            Log.e(TAG, "ConnectorCache remove connector:" + oldValue.getBluetoothDevice().getAddress());
        }
        oldValue.close();
    }
}
