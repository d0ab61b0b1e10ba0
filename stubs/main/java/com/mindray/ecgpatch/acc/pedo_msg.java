package com.mindray.ecgpatch.acc;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) pedometer result, which the app allocates and
 * never reads.
 */
public class pedo_msg {
}
