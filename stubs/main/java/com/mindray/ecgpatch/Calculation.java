package com.mindray.ecgpatch;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) calculation interface (native, libEcgPatchSDK):
 * decode the data handed in, run the heart-beat detection over it.
 */
public class Calculation {

    public native void RunMRWearEcgPatchData();

    public native void RunMRWearEcgPatchAlg();
}
