/*
 * Runs callbacks on the main thread after a delay, and lets each one be cancelled by the id
 * returned at start.
 */
package com.solmeza.multi.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * 超时任务：到时间后在主线程回调，提前 stop 则不再回调
 */
public class TimeOutTaskManager {

    public interface ITimeOut {
        void onTimeOut();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final SparseArray<Runnable> tasks = new SparseArray<Runnable>();
    private static int nextId = 0;

    public static synchronized int startTask(final ITimeOut timeOut, long delayMs) {
        // Ids start at 1 and grow by one per call, so 0 never names a task; stopping an unknown or
        // already fired id does nothing.
        final int id = ++nextId;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The entry is removed before the callback runs, so a stopTask called from inside
                // onTimeOut finds nothing left to cancel.
                synchronized (TimeOutTaskManager.class) {
                    tasks.remove(id);
                }
                timeOut.onTimeOut();
            }
        };
        tasks.put(id, runnable);
        handler.postDelayed(runnable, delayMs);
        return id;
    }

    public static synchronized void stopTask(int id) {
        Runnable runnable = tasks.get(id);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            tasks.remove(id);
        }
    }
}
