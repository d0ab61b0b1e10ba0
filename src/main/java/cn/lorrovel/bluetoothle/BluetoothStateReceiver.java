/*
 * Listens for Bluetooth adapter state changes to complete a restart. When the adapter reports off
 * while BluetoothLeApp.restarting is set, it switches the adapter back on; when the adapter
 * reports on, it clears the flag. An off event without the flag set is left alone.
 */
package cn.lorrovel.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 完成{@link BluetoothLeApp#restartBluetooth()}：关闭后重新打开蓝牙，打开后清除重启标志
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields ERROR, which matches neither branch and is ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            if (BluetoothLeApp.restarting && BluetoothLeApp.bluetoothAdapter != null) {
                BluetoothLeApp.bluetoothAdapter.enable();
            }
        } else if (state == BluetoothAdapter.STATE_ON) {
            // Cleared on any on event, even when no restart was in progress.
            BluetoothLeApp.restarting = false;
        }
    }
}
