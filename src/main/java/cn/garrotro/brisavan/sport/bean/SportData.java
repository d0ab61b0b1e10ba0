/*
 * Carries a summary of one workout: average speed, distance, sport time, calories, a location
 * string and whether GPS is needed. The object can pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the six fields in the same
 * order and with the same types.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的运动的信息
 */

public class SportData implements Parcelable {

    private float avSpeed;//均速
    private float distance;//距离
    private long sportTime;//运动时间
    private float kcal; //消耗卡路里
    private String location;//位置
    private boolean isNeedGps;//是否需要GPS

    public float getAvSpeed() {
        return avSpeed;
    }

    public void setAvSpeed(float avSpeed) {
        this.avSpeed = avSpeed;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getSportTime() {
        return sportTime;
    }

    public void setSportTime(long sportTime) {
        this.sportTime = sportTime;
    }

    public float getKcal() {
        return kcal;
    }

    public void setKcal(float kcal) {
        this.kcal = kcal;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isNeedGps() {
        return isNeedGps;
    }

    public void setNeedGps(boolean needGps) {
        isNeedGps = needGps;
    }

    /**
     * The location is wrapped in quotes so its exact text, including surrounding spaces, is
     * visible in logs.
     */
    @Override
    public String toString() {
        return "SportData{" +
                "avSpeed=" + avSpeed +
                ", distance=" + distance +
                ", sportTime=" + sportTime +
                ", kcal=" + kcal +
                ", location='" + location + '\'' +
                ", isNeedGps=" + isNeedGps +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.avSpeed);
        dest.writeFloat(this.distance);
        dest.writeLong(this.sportTime);
        dest.writeFloat(this.kcal);
        // writeString accepts null, and readString then returns null, so an unset location
        // survives the round trip.
        dest.writeString(this.location);
        // The flag is sent as one byte, 1 for true and 0 for false; the constructor turns any
        // non-zero byte back into true.
        dest.writeByte(this.isNeedGps ? (byte) 1 : (byte) 0);
    }

    public SportData() {
    }

    /**
     * Reads in write order: float, float, long, float, String, byte. Swapping two of the floats
     * would not fail, but it would silently exchange their values.
     */
    protected SportData(Parcel in) {
        this.avSpeed = in.readFloat();
        this.distance = in.readFloat();
        this.sportTime = in.readLong();
        this.kcal = in.readFloat();
        this.location = in.readString();
        this.isNeedGps = in.readByte() != 0;
    }

    /**
     * Used by the Android Parcel machinery to rebuild instances; it delegates to the protected
     * constructor above.
     */
    public static final Parcelable.Creator<SportData> CREATOR = new Parcelable.Creator<SportData>() {
        @Override
        public SportData createFromParcel(Parcel source) {
            return new SportData(source);
        }

        @Override
        public SportData[] newArray(int size) {
            return new SportData[size];
        }
    };
}
