package com.alvalin.future;

/**
 * The read side of a Promise. Callbacks run on the main looper (see Promise.setMainLooper), in the
 * order they were added; one added after the Future settled runs as well.
 */
public interface Future<T> {
    /**
     * success, fail and always return this same Future, while map and flatMap return new ones.
     */
    Future<T> success(SuccessCallback<T> callback);

    Future<T> fail(FailCallback callback);

    Future<T> always(AlwaysCallback callback);

    <R> Future<R> map(MapCallback<T, R> callback);

    <R> Future<R> flatMap(FlatMapCallback<T, R> callback);
}
