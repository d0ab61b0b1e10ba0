/*
 * Ties an AutoDeviceConnector's retries to the Bluetooth adapter state. Turning the adapter off
 * resets the connector's tryController. Turning it on restarts tryController only while the
 * connector still has a target, either a device object or a non-empty address.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 蓝牙开关变化：关闭时停止尝试，打开后若仍有目标设备则重新开始尝试连接
 */
class AdapterStateReceiver extends BroadcastReceiver {

    /**
     * Its tryController, device and address are read on every broadcast.
     */
    final AutoDeviceConnector connector;

    AdapterStateReceiver(AutoDeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Transitional states and a missing extra match neither branch, so nothing is done for
        // them.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            connector.tryController.reset();
        } else if (state == BluetoothAdapter.STATE_ON) {
            if (connector.device != null || !TextUtils.isEmpty(connector.address)) {
                connector.tryController.start();
            }
        }
    }
}
