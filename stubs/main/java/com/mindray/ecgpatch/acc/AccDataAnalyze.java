package com.mindray.ecgpatch.acc;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) accelerometer analysis, the Java face of its
 * native library libEcgPatchAccSDK (absent from the tree; on the host a Robolectric shadow).
 */
public class AccDataAnalyze {

    public native void InitializeProgram();

    public native void ResetPedoResults();

    public native void ResetSleepResults();
}
