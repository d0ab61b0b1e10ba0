/*
 * Defers one onCharacteristicWrite call as a Runnable; connector.callback is looked up when run()
 * executes and must be set by then.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicWriteRunnable implements Runnable {
    final BaseConnector connector;
    final BluetoothGattCharacteristic characteristic;

    CharacteristicWriteRunnable(BaseConnector connector, BluetoothGattCharacteristic characteristic) {
        this.connector = connector;
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        connector.callback.onCharacteristicWrite(characteristic);
    }
}
