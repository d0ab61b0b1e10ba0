package com.mindray.ecgpatch.acc;

/**
 * Stand-in for the Mindray ECG patch SDK's (no registry serves it) pedometer result: steps, distance (m) and
 * calories (kcal) the accelerometer analysis counted.
 */
public class pedo_msg {
    public int step;
    public int distance;
    public int calorie;
}
