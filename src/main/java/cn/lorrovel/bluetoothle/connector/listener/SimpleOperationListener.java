/*
 * Empty implementation of every operation callback, so a subclass can override only the events it
 * needs and leave the rest as no-ops.
 */
package cn.lorrovel.bluetoothle.connector.listener;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import cn.lorrovel.bluetoothle.connector.Command;

public class SimpleOperationListener implements OnOperationListener{

    /**
     * Ignores notifications; override this to read the changed value.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic cha,byte[] value) {

    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic cha) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic cha) {

    }

    /**
     * Ignores command results, whatever the state code.
     */
    @Override
    public void onCommandResult(int state, Command command) {

    }

}
