/*
 * Holds one HEALTH_GPS_ITEM row: a long dId, a long date, and a longitude and latitude kept as
 * doubles. HealthGpsItemDao reads and writes the row through the getters, the setters and the
 * four-argument constructor.
 */
package com.solmeza.multi.nativedatabase;

/**
 * GPS 运动记录中的一个坐标点
 */
public class HealthGpsItem {
    public long dId;
    public long date;
    public double longitude;
    public double latitude;

    public HealthGpsItem() {
    }

    /**
     * Parameters come in the order dId, date, longitude, latitude, matching cursor columns 0 to 3
     * in HealthGpsItemDao.readEntity. Longitude comes before latitude, and since both are doubles
     * a swap would still compile.
     */
    public HealthGpsItem(long dId, long date, double longitude, double latitude) {
        this.dId = dId;
        this.date = date;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
