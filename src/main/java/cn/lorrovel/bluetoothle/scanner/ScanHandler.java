/*
 * Main-looper handler that turns scanner messages into calls on the scanner. A timed stop request
 * ends the scan, and each scan result is dispatched to listeners before the crash resolver sees
 * the device.
 */
package cn.lorrovel.bluetoothle.scanner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ScanHandler extends Handler{

        final DeviceScanner scanner;

        public ScanHandler(DeviceScanner scanner, Looper looper) {
            super(looper);
            this.scanner = scanner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 comes from the delayed stop message posted by start.
                case 1: // stop scan
                    scanner.stop();
                    break;
                case 2: // scan result
                    ScanDeviceWrapper result = (ScanDeviceWrapper) msg.obj;
                    if (result != null) {
                        scanner.dispatchScanResult(result);
                        // The resolver is told only after listeners have run, and it receives the
                        // scanner as well as the device.
                        scanner.crashResolver.notifyScannedDevice(result.getDevice(), scanner);
                    }
                    break;

                default:

                    break;
            }
        }

    }
