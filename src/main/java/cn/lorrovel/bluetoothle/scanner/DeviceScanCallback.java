/*
 * Adapter callback for LE scans that hands each result to the scanner's main-looper handler, so
 * listeners are called on the main thread.
 */
package cn.lorrovel.bluetoothle.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback{

        final DeviceScanner scanner;

        DeviceScanCallback(DeviceScanner scanner) {
            this.scanner = scanner;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            // Drops results that arrive while the scanner's flag is cleared, such as after stop.
            if (!scanner.scanning) return;

            // 2: scan result message
            Message msg = scanner.handler.obtainMessage(2);
            // Wraps the device, signal strength and raw advertisement bytes so the handler gets
            // one object.
            msg.obj = new ScanDeviceWrapper(device,i,bytes);
            msg.sendToTarget();
        }
    }
