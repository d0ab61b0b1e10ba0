/*
 * Performs one queued BLE write. Types 1 and 7 write data without response to readChar or dfuChar,
 * record it as lastWrite for WriteQueueThread to resend, and start the frame thread if none
 * exists. Type 5 writes the descriptor carried in object, and any other type is skipped by
 * clearing the writing flag and sending the next write.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import cc.norvaria.sdk.ble.utils.BleWriteData;

final class WriteTask implements Runnable {
	private GattS02 gatt;

	private BleWriteData writeData;

	WriteTask(GattS02 gattS02, BleWriteData data) {
		this.gatt = gattS02;
		this.writeData = data;
	}

	public final void run() {

		if (this.writeData.write_type == 1) {
			if (this.gatt.readChar == null) {
				return;
			}
			this.gatt.readChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			this.gatt.readChar.setValue(this.writeData.write_data);
			this.gatt.gatt.writeCharacteristic(this.gatt.readChar);
			// lastWrite is set only for types 1 and 7, so descriptor writes are never resent by
			// WriteQueueThread.
			this.gatt.lastWrite = this.writeData;
			if (this.gatt.frameThread == null)
			{		
				this.gatt.startFrameThread();		
			}
	
	}
		else if (this.writeData.write_type == 7) {
			if (this.gatt.dfuChar == null) {
				return;
			}
			this.gatt.dfuChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			this.gatt.dfuChar.setValue(this.writeData.write_data);
			this.gatt.gatt.writeCharacteristic(this.gatt.dfuChar);

			this.gatt.lastWrite = this.writeData;
			if (this.gatt.frameThread == null)
				this.gatt.startFrameThread();
		} else if (this.writeData.write_type == 5) {
			this.gatt.gatt
					.writeDescriptor((BluetoothGattDescriptor) this.writeData.object);
			// This write finishes in GattCallback.onDescriptorWrite, which sends the next one.
			return;
		} else {
			this.gatt.setWriting(false);
			this.gatt.sendNextWrite();
		}
	}
}
