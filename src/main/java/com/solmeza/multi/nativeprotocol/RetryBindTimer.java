/*
 * Retries the bind command on a Timer thread every five seconds, with the first run immediately.
 * It stops when the protocol is unavailable, the stored bind result shows success, or the device
 * refused. After three attempts it reports a connect timeout instead. Each startBind call creates
 * its own Timer and task, so retry loops do not share state.
 */
package com.solmeza.multi.nativeprotocol;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.entity.DeviceBind;
import com.solmeza.multi.share.BleSharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class RetryBindTimer {
    private static final int RETRY_MAX_COUNT = 3;
    private static final long delay = 0;
    private static final long period = 1000 * 5;

    public static void startBind() {
        Timer timer = new Timer();
        timer.schedule(new BindTimerTask(timer),
                delay,
                period);
    }

    private static class BindTimerTask extends TimerTask {
        /**
         * Counts bind attempts sent by this task. It is touched only on its Timer thread.
         */
        private int tryCount = 0;
        private Timer timer;

        public BindTimerTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // The stop checks run before the count check, so any of them ends the timer even
            // before the first attempt.
            if (ProtocolUtils.getInstance().isAvailable() != ProtocolUtils.SUCCESS) {
                timer.cancel();
                return;
            }
            if (BleSharedPreferences.getInstance().getBindCmdRequestResult()) {
                // Bind success
                timer.cancel();
                return;
            }
            if (ProtocolUtils.getInstance().isRefused) {
                timer.cancel();
                return;
            }
            // Trace: runs at 0, 5 and 10 s send attempts 1 to 3. At 15 s tryCount is 3, so the
            // timeout is reported.
            if (tryCount >= RETRY_MAX_COUNT) {
                ProtocolUtils.getInstance().showMessage("[RetryBindTimer] out of max count, bind failed!");
                timer.cancel();
                BleManager.getInstance().callOnBleConnectOutTime();
                return;
            }
            tryCount++;
            tryBind();
        }

        private void tryBind() {
            ProtocolUtils.getInstance().showMessage("[RetryBindTimer] try bind, count = " + tryCount);
            // Each attempt sends a fresh DeviceBind with the same fixed field values.
            DeviceBind device = new DeviceBind();
            device.os_type = 1;
            device.os_version = 2;
            device.is_clean_data = 1;
            device.bind_version = 1;
            ProtocolUtils.getInstance().setBind(device);
        }
    }
}
