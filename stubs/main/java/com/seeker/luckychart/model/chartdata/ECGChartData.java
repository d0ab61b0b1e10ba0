package com.seeker.luckychart.model.chartdata;

import com.seeker.luckychart.model.container.ECGPointContainer;

/**
 * Stand-in for LuckyChart's ECGChartData (not served by a registry): the trace a chart draws.
 */
public class ECGChartData {

    private final ECGPointContainer container;

    private ECGChartData(ECGPointContainer container) {
        this.container = container;
    }

    public static ECGChartData create(ECGPointContainer container) {
        return new ECGChartData(container);
    }

    public ECGPointContainer getDataContainer() {
        return container;
    }
}
