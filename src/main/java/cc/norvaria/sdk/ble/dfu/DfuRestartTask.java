/*
 * Blocks the running thread for one second with SystemClock.sleep, which ignores interrupts, then
 * hands control back to the helper through continueAfterRestart.
 */
package cc.norvaria.sdk.ble.dfu;

import android.os.SystemClock;

/**
 * 类说明: 等待1秒后继续DFU流程
 */
final class DfuRestartTask implements Runnable {
    private DfuHelperS02 helper;

    DfuRestartTask(DfuHelperS02 helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        SystemClock.sleep(1000L);
        DfuHelperS02.continueAfterRestart(this.helper);
    }
}
