/*
 * Pairs one HealthHeartRate with a list of HealthHeartRateItem; the constructor sets only data, so
 * items stays null until assigned.
 */
package com.solmeza.multi.nativedatabase;

import java.util.List;

/**
 * HealthHeartRate 与当天的明细
 */
public class HealthHeartRateAndItems {
    public HealthHeartRate data;
    public List<HealthHeartRateItem> items;

    public HealthHeartRateAndItems(HealthHeartRate data) {
        this.data = data;
    }
}
