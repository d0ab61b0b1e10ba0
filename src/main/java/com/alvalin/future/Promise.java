/*
 * Holds one outcome, a value or an error, and runs the callbacks attached through its Future on
 * the main looper thread. Callbacks attached before settling wait in mPending and are dispatched
 * in order once resolve or reject runs; ones attached later go straight to dispatch. map and
 * flatMap each feed a new Promise from this one, so a rejection travels down a chain unchanged.
 */
package com.alvalin.future;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settles once, by resolve or reject; later calls are ignored. The callbacks of its Future run on
 * the main looper: at once when settled on that looper's thread, else posted to it.
 */
public class Promise<T> {
    /**
     * Static, so setMainLooper changes the dispatch thread for every Promise from then on.
     */
    private static Looper sMainLooper;

    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mSettled;
    private boolean mResolved;
    private T mValue;
    private Throwable mError;

    private final Future<T> mFuture = new Future<T>() {
        @Override
        public Future<T> success(final SuccessCallback<T> callback) {
            return then(new Runnable() {
                @Override
                public void run() {
                    // success, fail and always all queue through then, so they run in the order
                    // attached and each checks the outcome itself.
                    if (mResolved) {
                        callback.onSuccess(mValue);
                    }
                }
            });
        }

        @Override
        public Future<T> fail(final FailCallback callback) {
            return then(new Runnable() {
                @Override
                public void run() {
                    if (!mResolved) {
                        callback.onFail(mError);
                    }
                }
            });
        }

        @Override
        public Future<T> always(final AlwaysCallback callback) {
            return then(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }

        @Override
        public <R> Future<R> map(final MapCallback<T, R> callback) {
            final Promise<R> next = new Promise<>();
            then(new Runnable() {
                @Override
                public void run() {
                    // A rejection skips the mapper and hands the same error on.
                    if (!mResolved) {
                        next.reject(mError);
                        return;
                    }
                    // An exception from the mapper rejects next rather than reaching the looper.
                    try {
                        next.resolve(callback.onResult(mValue));
                    } catch (Throwable e) {
                        next.reject(e);
                    }
                }
            });
            return next.getFuture();
        }

        @Override
        public <R> Future<R> flatMap(final FlatMapCallback<T, R> callback) {
            final Promise<R> next = new Promise<>();
            then(new Runnable() {
                @Override
                public void run() {
                    if (!mResolved) {
                        next.reject(mError);
                        return;
                    }
                    try {
                        // next follows the inner Future; a null inner Future throws a
                        // NullPointerException here, which rejects next.
                        callback.onResult(mValue).success(new SuccessCallback<R>() {
                            @Override
                            public void onSuccess(R result) {
                                next.resolve(result);
                            }
                        }).fail(new FailCallback() {
                            @Override
                            public void onFail(Throwable e) {
                                next.reject(e);
                            }
                        });
                    } catch (Throwable e) {
                        next.reject(e);
                    }
                }
            });
            return next.getFuture();
        }
    };

    public static void setMainLooper(Looper looper) {
        sMainLooper = looper;
    }

    private static Looper mainLooper() {
        return sMainLooper != null ? sMainLooper : Looper.getMainLooper();
    }

    public Future<T> getFuture() {
        return mFuture;
    }

    public void resolve(T value) {
        settle(true, value, null);
    }

    public void reject(Throwable error) {
        settle(false, null, error);
    }

    private void settle(boolean resolved, T value, Throwable error) {
        List<Runnable> callbacks;
        // mPending is copied and cleared under the lock, and the callbacks run after it is
        // released.
        synchronized (this) {
            // A second resolve or reject ends here; the first outcome stays.
            if (mSettled) {
                return;
            }
            mSettled = true;
            mResolved = resolved;
            mValue = value;
            mError = error;
            callbacks = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable r : callbacks) {
            dispatch(r);
        }
    }

    private Future<T> then(Runnable callback) {
        synchronized (this) {
            // Checking mSettled under the same lock as settle means a callback is either queued
            // before the copy or dispatched after it, never lost.
            if (!mSettled) {
                mPending.add(callback);
                return mFuture;
            }
        }
        dispatch(callback);
        return mFuture;
    }

    private static void dispatch(Runnable callback) {
        Looper looper = mainLooper();
        // On the looper's own thread the callback runs before dispatch returns, so resolving on
        // the main thread runs queued callbacks inside resolve; other threads post to that looper.
        if (looper.getThread() == Thread.currentThread()) {
            callback.run();
        } else {
            new Handler(looper).post(callback);
        }
    }
}
