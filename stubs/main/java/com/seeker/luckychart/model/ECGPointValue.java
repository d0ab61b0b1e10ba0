package com.seeker.luckychart.model;

/**
 * Stand-in for LuckyChart's ECGPointValue (not served by a registry): one ECG sample; its x is its
 * index in the container.
 */
public class ECGPointValue {

    private float coorY;

    public void setCoorY(float coorY) {
        this.coorY = coorY;
    }

    public float getCoorY() {
        return coorY;
    }
}
