/*
 * Runs timed Bluetooth LE scans and fans the results out to listeners. start asks the adapter to
 * scan with a callback that posts each result to a main-looper handler. That handler calls
 * dispatchScanResult and then notifies the crash resolver, and a delayed stop message ends the
 * scan after the configured period. A listener passed to start(listener) takes exclusive delivery
 * for that scan and is cleared when the scan stops; otherwise every registered listener receives
 * results through its optional filter.
 */
package cn.lorrovel.bluetoothle.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceScanner {

    private static final String TAG = "BLE Scanner";

    /** Default time, in milliseconds, for scan period */
    private static final int DEFAULT_SCAN_PERIOD = 10000;

    /**
     * Message codes for the handler; ScanHandler switches on the same literal values 1 and 2, so
     * they must stay in sync.
     */
    private static final int MSG_STOP_SCAN = 1;
    private static final int MSG_SCAN_RESULT = 2;

    /** Crash resolver */
    final BluetoothCrashResolver crashResolver;

    /** Scan Handler */
    final ScanHandler handler;

    /**
     * Period in milliseconds after which start schedules an automatic stop; a change applies only
     * from the next start.
     */
    private int scanPeriod = DEFAULT_SCAN_PERIOD;

    /**
     * Written on the main thread and read by the scan callback, hence volatile; it is also the
     * value start returns.
     */
    volatile boolean scanning = false;

    /**
     * Exclusive listener set by start(listener); while it is non-null, registered wrappers get
     * neither results nor stop events.
     */
    private ScannerListener listener;

    /**
     * Wrappers keyed by listener, so adding the same listener again replaces its filter, and
     * removing it needs only the listener.
     */
    private final ConcurrentHashMap listenerWrappers = new ConcurrentHashMap();

    /**
     * A single callback instance is kept so stopLeScan receives the same object that was passed to
     * startLeScan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback(this);

    private DeviceScanner(BluetoothCrashResolver resolver) {
        this.crashResolver = resolver;
        // The handler runs on the main looper, so dispatch and the timed stop run on the main
        // thread.
        this.handler = new ScanHandler(this, Looper.getMainLooper());
    }

    public static DeviceScanner newInstance(Context context) {
        BluetoothCrashResolver resolver = new BluetoothCrashResolver(context);
        DeviceScanner scanner = new DeviceScanner(resolver);
        /** listen the crash */
        resolver.start();
        return scanner;
    }

    public void addScannerListener(ScannerListener scannerListener,DeviceFilter deviceFilter){
        // A null listener is rejected here rather than failing later in notifyScan; a null filter
        // is allowed and accepts everything.
        if(scannerListener == null){
            throw new NullPointerException("ScannerListener is null.");
        }
        DeviceScanner.ListenerWrapper listenerWrapper = new DeviceScanner.ListenerWrapper(scannerListener,deviceFilter);
        this.listenerWrappers.put(scannerListener,listenerWrapper);
    }

    /**
     * 判断是否正在扫描中
     * @return
     */
    public boolean isScanning(){
        return scanning;
    }

    public void removeScannerListener(ScannerListener scannerListener){
        this.listenerWrappers.remove(scannerListener);
    }

    /**
     * 设置扫描时间，单位：毫秒
     * @param scanPeriod
     */
    public void setScanPeriods(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }


    /**
     * Starts an asynchronous scan.
     */
    @MainThread
    public boolean start() {
        // Returns false without scanning when Bluetooth is off.
        if(!BluetoothLeApp.isBluetoothOn()){
            return false;
        }
        // A second call while scanning does not restart the stop timer and reports true.
        if (scanning) {
            if (BluetoothLeApp.isDebugEnable())
                Log.i(TAG, "Scanning already started");
            return true;
        }


        if (crashResolver != null) {
            if (crashResolver.isRecoveryInProgress()) {
                if (BluetoothLeApp.isDebugEnable())
                    Log.i(TAG, "Skipping scan because crash recovery is in progress.");
                // scanning is false here, so the skipped scan reports failure.
                return scanning;
            }
        }

        BluetoothAdapter adapter = BluetoothLeApp.getBluetoothAdapter();
        if(adapter != null) {
            // An exception from the adapter is printed and leaves scanning false, which leads to
            // the restart branch below.
            try{scanning = adapter.startLeScan(leScanCallback);}catch (Exception e){e.printStackTrace();}

            if (scanning) {
                // Schedules the automatic stop; with the default period, a scan started now ends
                // after 10000 ms unless stop is called first.
                handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, scanPeriod);
            } else {
                if (BluetoothLeApp.isDebugEnable())
                    Log.e(TAG, "Scan start failed,now restart bluetooth!!!");
                // A refused scan triggers a Bluetooth restart, and start still returns false.
                BluetoothLeApp.restartBluetooth();
            }
        }


        // With no adapter nothing is attempted and false is returned.
        return scanning;
    }


    /**
     * Starts an asynchronous scan with the callback reference.
     * @see #start()
     * @param scannerListener
     * @return
     */
    @MainThread
    public boolean start(ScannerListener scannerListener) {
        this.listener = scannerListener;
        // The local variable shadows the field and holds the result of start. If a scan is already
        // running, this listener takes over the remaining results and the stop event.
        boolean scanning = this.start();
        if (!scanning) {
            // Clears the exclusive listener on failure so registered listeners receive results
            // from later scans.
            this.listener = null;
        }
        return scanning;
    }

    @MainThread
    public void stop() {
        // Does nothing when not scanning, so the timed stop and an explicit stop cannot notify
        // listeners twice.
        if (!scanning) return;
        try {
            BluetoothAdapter adapter = BluetoothLeApp.getBluetoothAdapter();
            if(adapter != null) {
                adapter.stopLeScan(leScanCallback);
            }
            // Cleared so the callback drops any further adapter results.
            scanning = false;

            // Removes the pending timed stop so it cannot cut short a scan started later.
            handler.removeMessages(MSG_STOP_SCAN);

            notifyListenersStopped();

        } catch (Exception e) {
            // A failure is only printed; if stopLeScan throws, scanning stays true and no listener
            // is notified.
            e.printStackTrace();
        }
    }


    private void notifyListenersStopped() {
        if (listener != null) {
            ScannerListener scannerListener = listener;
            // Cleared before onStop runs, so a start(listener) call made inside onStop is not
            // undone.
            listener = null;
            scannerListener.onStop();
        } else {
            // Iterating the concurrent map's view tolerates listeners being added or removed
            // during callbacks.
            for (Iterator i = listenerWrappers.values().iterator(); i.hasNext(); ) {
                DeviceScanner.ListenerWrapper listenerWrapper = (DeviceScanner.ListenerWrapper) i.next();

                listenerWrapper.notifyStop();
            }
        }
    }

    /**
     * Called by the handler on the main thread; results go to the exclusive listener if one is
     * set, otherwise to every wrapper.
     */
    final void dispatchScanResult(ScanDeviceWrapper result) {
        if (listener != null) {
            listener.onScan(result);
        } else {
            for (Iterator i = listenerWrappers.values().iterator(); i.hasNext(); ) {
                DeviceScanner.ListenerWrapper listenerWrapper = (DeviceScanner.ListenerWrapper) i.next();
                listenerWrapper.notifyScan(result);
            }
        }
    }

    /**
     * Pairs a registered listener with its optional filter.
     */
    public static class ListenerWrapper {
        private ScannerListener listener;
        private DeviceFilter filter;

        public ListenerWrapper(ScannerListener listener,DeviceFilter deviceFilter) {
            this.listener = listener;
            this.filter = deviceFilter;
        }

        public void notifyScan(ScanDeviceWrapper result) {
            // With no filter, every result is delivered.
            if(filter == null){
                listener.onScan(result);
            }else {
                if(filter.accept(result)){
                    listener.onScan(result);
                }
            }
        }
        public void notifyStop() {
            // Stop events bypass the filter.
            listener.onStop();
        }
    }

}
