package com.alvalin.blecore.gatt;

/**
 * Gets the bytes of a characteristic read; onSuccess tells whether they were accepted.
 */
public interface ReadCallback {
    /**
     * GattReadCommand ignores the returned flag.
     */
    boolean onSuccess(byte[] bytes);

    void onError(Throwable throwable);
}
