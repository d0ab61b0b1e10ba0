package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's two threads: the main thread for callbacks to the app, and one work thread on which
 * every module (ble handler, workers, managers) runs, so that they need no locks. Tasks run in the
 * order they were posted.
 */
public class ICThreadManager {

    public interface ICThreadTask {
        void onRun();
    }

    private static ICThreadManager sharedInstance = null;
    private static final Integer lock = 1;

    private final Handler mainHandler;
    private final HandlerThread workThread;
    private final Handler workHandler;

    public static ICThreadManager shared() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ICThreadManager();
            }
        }
        return sharedInstance;
    }

    private ICThreadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        // One thread for the whole process: it is started here and this class never quits it.
        workThread = new HandlerThread("ICWorkThread");
        workThread.start();
        // getLooper() waits until the started thread has its looper, so workHandler is usable when
        // the constructor returns.
        workHandler = new Handler(workThread.getLooper());
    }

    public void runOnMainThread(final ICThreadTask task) {
        // The task is always posted, even from the main thread, so it runs after the current code
        // returns and never inline.
        mainHandler.post(runnable(task));
    }

    public void runOnWorkThread(final ICThreadTask task) {
        workHandler.post(runnable(task));
    }

    /** The work thread's handler, on which ICTimer runs its callbacks. */
    Handler workHandler() {
        return workHandler;
    }

    private static Runnable runnable(final ICThreadTask task) {
        return new Runnable() {
            @Override
            public void run() {
                task.onRun();
            }
        };
    }
}
