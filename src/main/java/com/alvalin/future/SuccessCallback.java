package com.alvalin.future;

/**
 * Called with the value of a resolved Future.
 */
public interface SuccessCallback<T> {
    void onSuccess(T result);
}
