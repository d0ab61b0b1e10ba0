/*
 * Defers one onDescriptorWrite call as a Runnable; connector.callback is read at run time and must
 * be non-null then.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothGattDescriptor;

class DescriptorWriteRunnable implements Runnable {
    final BaseConnector connector;
    final BluetoothGattDescriptor descriptor;

    DescriptorWriteRunnable(BaseConnector connector, BluetoothGattDescriptor descriptor) {
        this.connector = connector;
        this.descriptor = descriptor;
    }

    @Override
    public void run() {
        connector.callback.onDescriptorWrite(descriptor);
    }
}
