package com.alvalin.future;

/**
 * Turns the value of a resolved Future into another Future, whose outcome the flat-mapped Future
 * takes; a thrown exception rejects it.
 */
public interface FlatMapCallback<T, R> {
    /**
     * A null return rejects the flat-mapped Future, because calling success on null throws inside
     * Promise.
     */
    Future<R> onResult(T value) throws Exception;
}
