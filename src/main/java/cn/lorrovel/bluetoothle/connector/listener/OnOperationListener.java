/*
 * Callback contract for GATT activity on a connection. It covers characteristic change
 * notifications with their value, descriptor and characteristic read and write completions, and a
 * result for each executed command.
 */
package cn.lorrovel.bluetoothle.connector.listener;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import cn.lorrovel.bluetoothle.connector.Command;

public interface OnOperationListener {

    /**
     * Receives the changed value as its own array beside the characteristic.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic cha,byte[] value);

    public void onDescriptorRead(BluetoothGattDescriptor descriptor);

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor);

    public void onCharacteristicWrite(BluetoothGattCharacteristic cha);

    public void onCharacteristicRead(BluetoothGattCharacteristic cha);

    /**
     * 命令执行结果
     *
     * @param state
     * @param command
     */
    public void onCommandResult(int state, Command command);

}
