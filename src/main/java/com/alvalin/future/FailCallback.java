package com.alvalin.future;

/**
 * Called with the error of a rejected Future.
 */
public interface FailCallback {
    /**
     * The error may be null if reject was called with null.
     */
    void onFail(Throwable e);
}
