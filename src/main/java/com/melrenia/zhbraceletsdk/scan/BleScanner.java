/*
 * Runs a Bluetooth LE scan on the default adapter and forwards each found device whose name fits
 * the bracelet pattern to the registered listeners through ScanNotifier. startScan and stopScan
 * both go through setScanEnabled, which turns the radio on if needed and reposts itself every 500
 * ms on the main looper while the start fails and the radio is still off. The scanning flag, set
 * only there, gates the callback, so results that arrive after a stop are dropped.
 */
package com.melrenia.zhbraceletsdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.linstener.ScannerListener;

import java.util.ArrayList;

class BleScanner {
    private boolean scanning;//是否正在搜索设备
    private BluetoothAdapter bluetoothAdapter;
    /**
     * addListener keeps this list free of duplicates, so a listener is notified once per device.
     */
    ArrayList<ScannerListener> listeners;

    public BleScanner(){
        scanning = false;
        bluetoothAdapter = null;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        listeners = new ArrayList<ScannerListener>();
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice bluetoothdevice, int i, byte abyte0[]) {
			if(scanning){//如果启动搜索
                if(isBandName(bluetoothdevice.getName())){//如果搜索的设备是我们的手环
                    // i is the RSSI passed by onLeScan and is kept with the device.
                    BleDeviceWrapper s5bledevicewrapper = new BleDeviceWrapper(bluetoothdevice, i);//创建手环设备
                    ScanNotifier.notifyListeners(listeners, s5bledevicewrapper);//发送搜索到的设备
                }
			}
		}
	};

    /**
     * 判断搜索到的设备是否我们的手环
     * @param name
     * @return
     */
	private boolean isBandName(String name){
        if(name == null ||  name.equals("")){
            return false;
        }
        if(name.length() >= 5){
            // Takes the fifth character from the end. For "XY_1234" (length 7), substring(2,3) is
            // "_", so it matches. A match needs exactly four characters after the underscore and a
            // length of at least 5.
            String mPrefix = name.substring(name.length() - 5, name.length() - 4);
            if(mPrefix.equals("_")){
                return true;
            }
        }
        return false;

    }

    /**
     * 开始搜索设备
     */
    public void startScan(){setScanEnabled(true);}
    public void addListener(ScannerListener scannerlistener) {
        if (!listeners.contains(scannerlistener)) {
            listeners.add(scannerlistener);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable startWhenOn = new Runnable() {
        @Override
        public void run() {
            setScanEnabled(true);
        }
    };

    void setScanEnabled(boolean flag) {
        // Dropping any pending retry first means stopScan cancels a wait for the radio and
        // repeated starts never queue two retries.
        handler.removeCallbacks(startWhenOn);
        if (flag) {
            // enable() returns before the radio is on, so the following startLeScan can fail on
            // the first call; it is then tried again until the radio is on or stopScan is called.
            if (!bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
            scanning = true;
            // Overwritten with the result of startLeScan, so after a failed start the callback
            // ignores results.
            scanning = bluetoothAdapter.startLeScan(scanCallback);
            // A retry is queued only while the radio is still off; if the radio is on and the
            // start still failed, nothing is retried.
            if (!scanning && !bluetoothAdapter.isEnabled())
                handler.postDelayed(startWhenOn, 500);
        } else {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    /**
     * 停止搜索设备
     */
    public void stopScan(){setScanEnabled(false);}
    public void removeListener(ScannerListener scannerlistener) {
        // A listener that was never added is ignored.
        if (listeners.contains(scannerlistener)) {
            listeners.remove(scannerlistener);
        }
    }

}
