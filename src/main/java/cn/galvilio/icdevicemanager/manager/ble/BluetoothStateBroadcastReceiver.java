/*
 * Receives system broadcasts and passes on only adapter state changes. The raw int state from the
 * intent goes to ICBleHandler.onUpdateBleState. The call is posted to the shared work thread,
 * where the handler runs.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galvilio.icdevicemanager.common.ICThreadManager;

/**
 * Hands the adapter's state changes (ACTION_STATE_CHANGED) to ICBleHandler on the work thread.
 */
public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as BluetoothAdapter.ERROR and is passed on unchanged.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
            @Override
            public void onRun() {
                ICBleHandler.shared().onUpdateBleState(state);
            }
        });
    }
}
