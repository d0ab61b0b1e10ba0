package com.cynenix.micms.connection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the arrhythmia algorithm's native library librtalgthm.so (absent from the tree), which
 * BLEConnection loads in its static initializer. On the host (Robolectric, given in the tests' @Config) it
 * replaces that System.loadLibrary; the algorithm itself is the Java stand-in com.cynenix.mirhythm.algthm.RTECG.
 */
@Implements(value = BLEConnection.class, isInAndroidSdk = false)
public class LibRtalgthmStandIn {

    /**
     * Skips the whole static initializer, not only the library load.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
