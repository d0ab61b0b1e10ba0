package com.mindray.ecgpatch.acc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Mindray ECG patch's native accelerometer library libEcgPatchAccSDK (absent from the tree),
 * behind AccDataAnalyze's native methods. The patch sends no accelerometer packets in the ECG stream this SDK
 * opens, so there are no pedometer or sleep results to keep, and initialising or resetting them does nothing.
 */
@Implements(value = AccDataAnalyze.class, isInAndroidSdk = false)
public class LibEcgPatchAccStandIn {

    @Implementation
    protected void InitializeProgram() {
    }

    @Implementation
    protected void ResetPedoResults() {
    }

    @Implementation
    protected void ResetSleepResults() {
    }
}
