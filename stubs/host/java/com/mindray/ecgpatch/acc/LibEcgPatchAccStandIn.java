package com.mindray.ecgpatch.acc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Mindray ECG patch's native accelerometer library libEcgPatchAccSDK (absent from the tree),
 * behind AccDataAnalyze's native methods: the pedometer and sleep results it keeps, cleared on reset. The patch
 * sends no accelerometer packets in the ECG stream this SDK opens, so they stay empty.
 */
@Implements(value = AccDataAnalyze.class, isInAndroidSdk = false)
public class LibEcgPatchAccStandIn {

    static pedo_msg pedo = new pedo_msg();
    static int sleepMinutes;
    static boolean initialized;

    @Resetter
    public static void reset() {
        pedo = new pedo_msg();
        sleepMinutes = 0;
        initialized = false;
    }

    @Implementation
    protected void InitializeProgram() {
        initialized = true;
    }

    @Implementation
    protected void ResetPedoResults() {
        pedo = new pedo_msg();
    }

    @Implementation
    protected void ResetSleepResults() {
        sleepMinutes = 0;
    }
}
