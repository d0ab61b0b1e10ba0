package com.alvalin.future;

/**
 * Turns the value of a resolved Future into another value; a thrown exception rejects the mapped
 * Future.
 */
public interface MapCallback<T, R> {
    /**
     * A null result resolves the mapped Future with null.
     */
    R onResult(T value) throws Exception;
}
