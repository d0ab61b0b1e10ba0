package com.mindray.ecgpatch;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) results interface (native, libEcgPatchSDK).
 */
public class Results {

    /**
     * Takes the next decoded ECG sample: the library writes it into {@code wave} and whether it is an R peak (1/0)
     * into {@code peak}, as its JNI code does with the boxed values it is given; 1 when a sample was taken, 0 when
     * none is waiting.
     */
    public native int GetMRWearEcgWave(Short wave, Short peak);

    /** Not 0 when a new heart rate was computed since it was last read. */
    public native int GetResultUpdateFlag();

    /** The heart rate (bpm), -100 when no beat pair was seen yet. */
    public native int GetMRWearEcgHR();
}
