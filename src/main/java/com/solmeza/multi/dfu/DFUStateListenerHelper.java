/*
 * Delivers DFU state events to every registered listener on the Android main thread. A single
 * instance, created lazily by getHelper, holds the listener list and a Handler bound to the main
 * looper. Each event method wraps its loop in a Runnable and passes it to runOnUIThread. That
 * method runs the Runnable at once on the main thread, or posts it from any other thread. Each
 * loop walks a snapshot of the list, so a listener can add or remove listeners inside its callback
 * without breaking the iteration.
 */
package com.solmeza.multi.dfu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DFUStateListenerHelper {

    /**
     * Stays null until the first getHelper call; later calls return this same instance.
     */
    private static DFUStateListenerHelper sHelper;

    /**
     * Bound to the main looper in the constructor, so posted Runnables always run on the UI thread
     * whichever thread the event came from.
     */
    private Handler mHandler;

    /**
     * ArrayList allows duplicates, so a listener added twice is called twice per event, and one
     * removeListener call removes only one of those entries.
     */
    private List<DFUState.IListener> mListenerList;

    private DFUStateListenerHelper() {
        mHandler = new Handler(Looper.getMainLooper());
        mListenerList = new ArrayList<>();
    }

    /**
     * Dispatch loops iterate this copy rather than mListenerList, because a callback that adds or
     * removes a listener would otherwise change the list mid-iteration and throw
     * ConcurrentModificationException.
     */
    private List<DFUState.IListener> getListenerListCopy () {
        List<DFUState.IListener> copy = new ArrayList<>();
        copy.addAll(mListenerList);
        return copy;
    }

    /**
     * 切换到主线程执行
     */
    void runOnUIThread(Runnable r) {
        // Running inline on the main thread delivers the event before the caller continues;
        // posting from other threads queues it, so such events arrive later but in the order they
        // were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {// 当前就是主线程
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    public static DFUStateListenerHelper getHelper() {
        if (sHelper == null) {
            sHelper = new DFUStateListenerHelper();
        }

        return sHelper;
    }

    public void addListener(DFUState.IListener l) {
        mListenerList.add(l);
    }

    public void removeListener(DFUState.IListener l) {
        mListenerList.remove(l);
    }

    public void onPrepare() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onPrepare();
                }
            }
        });
    }

    /**
     * The value reaches listeners unchanged; FirmwarePackageManager's own progress uses 0 to 100,
     * but this method does not check the range.
     */
    public void onProgress (final int progress) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onProgress(progress);
                }
            }
        });
    }

    public void onSuccess () {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onSuccess();
                }
            }
        });
    }

    public void onSuccessAndNeedToPromptUser() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onSuccessAndNeedToPromptUser();
                }
            }
        });
    }

    public void onFailed (final DFUState.FailReason failReason) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onFailed(failReason);
                }
            }
        });
    }

    public void onCanceled () {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onCanceled();
                }
            }
        });
    }

    /**
     * retryTime is forwarded as given; BaseDFUPresenter.onRestart passes its currTime here.
     */
    public void onRetry(final int retryTime) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<DFUState.IListener> copy = getListenerListCopy();
                for (DFUState.IListener l : copy) {
                    l.onRetry(retryTime);
                }
            }
        });
    }
}
