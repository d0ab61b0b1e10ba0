package com.mindray.ecgpatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libEcgPatchSDK (absent from the tree) behind Calculation's native methods; see LibEcgPatchStandIn.
 */
@Implements(value = Calculation.class, isInAndroidSdk = false)
public class LibEcgPatchCalculationStandIn {

    @Implementation
    protected void RunMRWearEcgPatchData() {
        LibEcgPatchStandIn.decode();
    }

    @Implementation
    protected void RunMRWearEcgPatchAlg() {
        LibEcgPatchStandIn.detect();
    }
}
