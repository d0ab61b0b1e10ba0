/*
 * Wraps each postF runnable so a flag is set before posting and cleared after it runs, even if it
 * throws, or at once when posting fails.
 */
package com.solmeza.multi.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that knows whether a runnable posted through postF has not run yet.
 */
public class PendingHandler extends Handler {
    /**
     * volatile so a read from another thread sees the latest write.
     */
    private volatile boolean pending = false;

    public PendingHandler(Looper looper) {
        super(looper);
    }

    public boolean pending() {
        return pending;
    }

    public boolean postF(final Runnable runnable) {
        pending = true;
        boolean posted = post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    pending = false;
                }
            }
        });
        if (!posted) {
            pending = false;
        }
        return posted;
    }
}
