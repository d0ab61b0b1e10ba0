/*
 * Pairs one HealthBloodPressed day summary with its item list; the constructor sets only data,
 * leaving items null until it is assigned.
 */
package com.solmeza.multi.nativedatabase;

import java.util.List;

/**
 * HealthBloodPressed 与当天的明细
 */
public class HealthBloodPressedAndItems {
    public HealthBloodPressed data;
    public List<HealthBloodPressedItem> items;

    public HealthBloodPressedAndItems(HealthBloodPressed data) {
        this.data = data;
    }
}
