/*
 * Makes Futures that are already settled, and merges a list of Futures into one Future of all
 * their values.
 */
package com.alvalin.future;

import java.util.ArrayList;
import java.util.List;

public class FutureUtils {

    public static <T> Future<T> just(T value) {
        Promise<T> promise = new Promise<>();
        promise.resolve(value);
        return promise.getFuture();
    }

    public static <T> Future<T> error(Throwable error) {
        Promise<T> promise = new Promise<>();
        promise.reject(error);
        return promise.getFuture();
    }

    /**
     * Resolves with the values in the order of the given futures once all have resolved, or
     * rejects with the first error.
     */
    public static <T> Future<List<T>> merge(final List<Future<T>> futures) {
        final Promise<List<T>> promise = new Promise<>();
        // Prefilled with nulls so each callback can set its own slot; values keep list order
        // whatever order the Futures resolve in.
        final List<T> values = new ArrayList<>();
        for (int i = 0; i < futures.size(); i++) {
            values.add(null);
        }
        // A one-element array lets the callbacks count down; all of them run on the main looper
        // thread.
        final int[] left = {futures.size()};
        if (left[0] == 0) {
            promise.resolve(values);
        }
        for (int i = 0; i < futures.size(); i++) {
            final int index = i;
            futures.get(i).success(new SuccessCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    values.set(index, result);
                    // Example: with two Futures, if the second resolves first, slot 1 is set and
                    // the count drops to 1; the first then fills slot 0, the count reaches 0 and
                    // the list resolves.
                    if (--left[0] == 0) {
                        promise.resolve(values);
                    }
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Throwable e) {
                    promise.reject(e);
                }
            });
        }
        return promise.getFuture();
    }
}
