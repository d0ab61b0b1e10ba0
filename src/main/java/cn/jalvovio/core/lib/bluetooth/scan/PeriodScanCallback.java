/*
 * Adds a time limit to an LE scan callback. notifyScanStarted posts a timeout on the main looper,
 * which stops the scan through the MMBluetooth given to setBluetooth and then calls onScanTimeout.
 * Without a call to notifyScanStarted, no timeout is ever scheduled.
 */
package cn.jalvovio.core.lib.bluetooth.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

/**
 * 定时扫描：timeoutMillis 到后停止扫描并回调 onScanTimeout（主线程）
 */
@TargetApi(18)
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected long timeoutMillis;
    protected MMBluetooth mBluetooth;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetooth != null) {
                mBluetooth.stopScan(PeriodScanCallback.this);
            }
            onScanTimeout();
        }
    };

    public PeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public abstract void onScanTimeout();

    /**
     * 扫描开始后计时；timeoutMillis 不大于 0 时一直扫描，直到 stopScan
     */
    public void notifyScanStarted() {
        // Removing first means a second call restarts the countdown instead of stacking two
        // timeouts; with 10000 ms, the timeout runs 10 s after the latest call.
        removeHandlerMsg();
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    public void removeHandlerMsg() {
        handler.removeCallbacks(timeoutRunnable);
    }

    public PeriodScanCallback setBluetooth(MMBluetooth bluetooth) {
        this.mBluetooth = bluetooth;
        return this;
    }
}
