/*
 * Receives either a value on success or the error that stopped the operation.
 */
package com.alvalin.blecore.util;

public interface Callback<T> {
    void onSuccess(T value);

    void onError(Throwable error);
}
