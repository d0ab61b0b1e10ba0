/*
 * Holds one location fix as plain fields that accessors set and read: coordinates, speed, time,
 * provider, bearing and an address string. It also holds sportRecordId and lineRecordId, both
 * longs that stay 0 until they are set.
 */
package cn.garrotro.brisavan.sport.bean;

/**
 * 一个定位点，通过运动记录id和线路记录id关联到所属的运动和线路
 */
public class MLocation {
    private double latitude;
    private double longitude;
    private float speed;
    private long time;
    private String provider;
    private float bearing;
    private String adress;
    /**
     * An id that was never set reads as 0, so a value of 0 cannot tell an unlinked point from a
     * record whose id is 0.
     */
    private long sportRecordId;
    private long lineRecordId;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public long getSportRecordId() {
        return sportRecordId;
    }

    public void setSportRecordId(long sportRecordId) {
        this.sportRecordId = sportRecordId;
    }

    public long getLineRecordId() {
        return lineRecordId;
    }

    public void setLineRecordId(long lineRecordId) {
        this.lineRecordId = lineRecordId;
    }
}
