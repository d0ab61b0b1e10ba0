/*
 * Plain data holder with public fields for heart-rate thresholds, five range values and a user
 * maximum heart rate.
 */
package com.solmeza.multi.jsonprotocol;

public class HeartRateIntervalCmd {

    public int burnFatThreshold;

    public int aerobicThreshold;//有氧阈值

    public int limintThreshold;//无氧阈值

    public int range1;

    public int range2;

    public int range3;

    public int range4;

    public int range5;

    public int userMaxHR;
}
