/*
 * Starts an S02 firmware update. setZipFile checks the package file, registers the progress
 * listener, has BleConnectionManger tell the connected device to enter update mode, and runs
 * DfuRestartTask on a new thread. The static methods are the steps that the task and the scan
 * callback call back into: continueAfterRestart clears deviceFound and starts an LE scan, and
 * startDfuOnDevice hands the found device to DfuStartTask on the main thread.
 */
package cc.norvaria.sdk.ble.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.norvaria.sdk.ble.manger.BleConnectionManger;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 类说明: S02固件升级：让已连接的设备进入升级模式，1秒后扫描名为BodyDfu2的升级模式设备，
 * 找到后由OTAService发送升级包
 */
public class DfuHelperS02 {
    /** 升级已开始 */
    public static final int RESULT_STARTED = 0;
    /** 升级包不存在 */
    public static final int RESULT_FILE_NOT_FOUND = 1;

    final Context mContext;
    final BluetoothAdapter bluetoothAdapter;
    /**
     * One instance is kept because stopLeScan only stops a scan when it gets the same callback
     * object that was passed to startLeScan.
     */
    final BluetoothAdapter.LeScanCallback scanCallback = new DfuScanCallback(this);
    /**
     * volatile, so a value set on one thread, such as the restart thread through
     * continueAfterRestart, is visible to the scan callback's thread.
     */
    volatile boolean deviceFound;
    /**
     * Assigned only after the file check passes.
     */
    String zipPath;

    public DfuHelperS02(Context context) {
        // Holds the application context, so the helper does not keep the caller's activity alive.
        this.mContext = context.getApplicationContext();
        this.bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * @param address 当前连接的设备，升级命令经BleConnectionManger发给它
     * @return RESULT_STARTED或RESULT_FILE_NOT_FOUND
     */
    public int setZipFile(String filePath, String address, DfuProgressListener listener) {
        // A null path or anything that is not a regular file, such as a directory, returns at
        // once. No listener is registered and no command is sent.
        if (filePath == null || !new File(filePath).isFile()) {
            return RESULT_FILE_NOT_FOUND;
        }
        this.zipPath = filePath;
        if (listener != null) {
            // Registered on the application context through Nordic's listener helper.
            DfuServiceListenerHelper.registerProgressListener(mContext, listener);
        }
        BleConnectionManger.getInstance().sendUpdateBleStart();
        // Runs the restart step on its own thread, so the caller is not blocked while waiting.
        new Thread(new DfuRestartTask(this)).start();
        return RESULT_STARTED;
    }

    static void continueAfterRestart(DfuHelperS02 helper) {
        setDeviceFound(helper, false);
        helper.bluetoothAdapter.startLeScan(helper.scanCallback);
    }

    static void setDeviceFound(DfuHelperS02 helper, boolean found) {
        helper.deviceFound = found;
    }

    static void startDfuOnDevice(DfuHelperS02 helper, BluetoothDevice device) {
        // Uses a fresh main-looper handler so the DFU start runs on the main thread, whatever
        // thread the scan callback reports on.
        new Handler(Looper.getMainLooper()).post(new DfuStartTask(helper, device));
    }
}
