/*
 * Handles GATT events for a GattS02. On connect it resets the write queue and discovers services;
 * on discovery it caches the characteristics, enables notifications and starts the write queue;
 * afterwards it routes each notification by characteristic UUID. Descriptor-write completions move
 * the queue forward one write at a time, and a disconnect is acted on only once bondReady is set.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import cc.norvaria.sdk.ble.utils.TLUtil;
import cc.norvaria.sdk.ble.utils.UUIDUtils;

final class GattCallback extends BluetoothGattCallback {
	private GattS02 gatt;

	GattCallback(GattS02 gattS02) {
		this.gatt = gattS02;
	}

	public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
		byte[] readData = characteristic.getValue();
	
		// UUIDs are matched in this order; anything else, including CMD_READ_CHARACTERISTIC held
		// in notifyChar, reaches the CRC8 check and is parsed only if it passes, otherwise
		// discarded.
		if (characteristic.getUuid().equals(UUIDUtils.DATA_WAVE_CHARACTERISTIC)) 
		{
			this.gatt.reWaveData(readData);	
		} 
		else if (characteristic.getUuid().equals(UUIDUtils.BATTERY_LEVEL_CHARACTERISTIC)) 
		{
			this.gatt.handleBatteryData(readData);				
		} 
		else if (characteristic.getUuid().equals(UUIDUtils.CMD_BT_READ_CHARACTERISTIC)) 
		{
			this.gatt.handleBtReadData(readData);
		} 
		else if (characteristic.getUuid().equals(UUIDUtils.DATA_READ_CHARACTERISTIC))
		{
			this.gatt.handleDataRead(readData);
		} 
		else if (characteristic.getUuid().equals(UUIDUtils.CMD_LOG_READ_CHARACTERISTIC)) 
		{
			// Log data skips GattS02 parsing and goes straight to its callback.
			this.gatt.callback.handleLogData(readData);
		} 
		else if (TLUtil.validateCRC8(readData))
		{
			this.gatt.parse(readData);
		}
	}

	public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// A new connection starts with an empty queue and the writing flag cleared, so writes
			// queued before the drop are not sent on the new link.
			this.gatt.writeQueue.clear();
			this.gatt.setWriting(false);
			this.gatt.gatt.discoverServices();
		} else if (this.gatt.bondReady) {
			this.gatt.connected = false;
			this.gatt.handleDisconnect();
		}
	}

	public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
	}

	public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
		// Each finished descriptor write clears the writing flag and then sends the next queued
		// write, or reports success through writeCallBackSucceed once the queue is empty;
		// WriteTask does not advance the queue itself for write_type 5.
		if (this.gatt.writeQueue.isEmpty()) {
			this.gatt.setWriting(false);
			this.gatt.writeCallBackSucceed();
			return;
		}
		this.gatt.setWriting(false);
		this.gatt.sendNextWrite();
	}

	public final void onServicesDiscovered(BluetoothGatt bluetoothGatt,
			int status) {
		// A failed discovery leaves every service and characteristic field unchanged and starts no
		// writes.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			this.gatt.mainService = this.gatt.gatt
					.getService(UUIDUtils.CMD_SERVICE);
			this.gatt.notifyChar = this.gatt.mainService
					.getCharacteristic(UUIDUtils.CMD_READ_CHARACTERISTIC);
			// readChar holds the command write characteristic and dfuChar the BT write
			// characteristic; WriteTask writes to them for write_type 1 and 7.
			this.gatt.readChar = this.gatt.mainService
					.getCharacteristic(UUIDUtils.CMD_WRITE_CHARACTERISTIC);
			this.gatt.dfuChar = this.gatt.mainService
					.getCharacteristic(UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC);
			this.gatt.otaChar = this.gatt.mainService
					.getCharacteristic(UUIDUtils.CMD_BT_READ_CHARACTERISTIC);
			this.gatt.logChar = this.gatt.mainService
					.getCharacteristic(UUIDUtils.CMD_LOG_READ_CHARACTERISTIC);

			this.gatt.ecgService = this.gatt.gatt
					.getService(UUIDUtils.DATA_SERVICE);
			this.gatt.indicateChar = this.gatt.ecgService
					.getCharacteristic(UUIDUtils.DATA_READ_CHARACTERISTIC);
			this.gatt.commandChar = this.gatt.ecgService
					.getCharacteristic(UUIDUtils.DATA_WRITE_CHARACTERISTIC);
			this.gatt.extraChar = this.gatt.ecgService
					.getCharacteristic(UUIDUtils.DATA_WAVE_CHARACTERISTIC);

			this.gatt.otaService = this.gatt.gatt
					.getService(UUIDUtils.BATTERY_SERVICE);
			this.gatt.ecgChar = this.gatt.otaService
					.getCharacteristic(UUIDUtils.BATTERY_LEVEL_CHARACTERISTIC);
			this.gatt.setNotification(true, this.gatt.gatt, this.gatt.notifyChar);
			this.gatt.setNotification(true, this.gatt.gatt, this.gatt.logChar);
			this.gatt.setNotification(true, this.gatt.gatt, this.gatt.indicateChar);
			this.gatt.setNotification(true, this.gatt.gatt, this.gatt.extraChar);
			this.gatt.setNotification(true, this.gatt.gatt, this.gatt.ecgChar);
			// Only otaChar is null-checked; the other five are enabled unconditionally.
			if (this.gatt.otaChar != null)
				this.gatt.setNotification(true, this.gatt.gatt, this.gatt.otaChar);
			this.gatt.sendNextWrite();
			return;
		}
	}
}
