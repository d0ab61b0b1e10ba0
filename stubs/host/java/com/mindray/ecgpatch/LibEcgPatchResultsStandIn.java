package com.mindray.ecgpatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libEcgPatchSDK (absent from the tree) behind Results' native methods; see LibEcgPatchStandIn.
 */
@Implements(value = Results.class, isInAndroidSdk = false)
public class LibEcgPatchResultsStandIn {

    @Implementation
    protected int GetMRWearEcgWave(Short wave, Short peak) {
        int[] point = LibEcgPatchStandIn.wave.poll();
        if (point == null) {
            return 0;
        }
        LibEcgPatchStandIn.set(wave, point[0]);
        LibEcgPatchStandIn.set(peak, point[1]);
        return 1;
    }

    @Implementation
    protected int GetResultUpdateFlag() {
        return LibEcgPatchStandIn.updated ? 1 : 0;
    }

    @Implementation
    protected int GetMRWearEcgHR() {
        LibEcgPatchStandIn.updated = false;
        return LibEcgPatchStandIn.heartRate;
    }
}
