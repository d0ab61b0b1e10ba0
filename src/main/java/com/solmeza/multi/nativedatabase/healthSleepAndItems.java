/*
 * Pairs one healthSleep with its segment list; the constructor leaves items null.
 */
package com.solmeza.multi.nativedatabase;

import java.util.List;

/**
 * healthSleep 与当天的明细
 */
public class healthSleepAndItems {
    public healthSleep data;
    public List<healthSleepItem> items;

    public healthSleepAndItems(healthSleep data) {
        this.data = data;
    }
}
