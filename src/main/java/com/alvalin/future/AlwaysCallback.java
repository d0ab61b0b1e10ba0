package com.alvalin.future;

/**
 * Called once a Future has settled, whether resolved or rejected.
 */
public interface AlwaysCallback {
    /**
     * Runs for both outcomes, after any callbacks added before it.
     */
    void onFinished();
}
