/*
 * Wraps one onCharacteristicChanged call as a Runnable. The callback gets the byte array passed
 * in, not the characteristic's value at run time, and connector.callback must be non-null when
 * run.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicChangedRunnable implements Runnable {

    final BaseConnector connector;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;

    CharacteristicChangedRunnable(BaseConnector connector, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.connector = connector;
        this.characteristic = characteristic;
        this.value = value;
    }

    @Override
    public void run() {
        connector.callback.onCharacteristicChanged(characteristic, value);
    }
}
