/*
 * Pairs one HealthSport with a list of HealthSportItem; the constructor sets only data, so items
 * stays null until assigned.
 */
package com.solmeza.multi.nativedatabase;

import java.util.List;

/**
 * HealthSport 与当天的明细
 */
public class HealthSportAndItems {
    public HealthSport data;
    public List<HealthSportItem> items;

    public HealthSportAndItems(HealthSport data) {
        this.data = data;
    }
}
