/*
 * Describes a sport way choice with a name, a GPS-support boolean and an icon held as an int. It
 * can be parcelled, with writeToParcel and the Parcel constructor handling the three fields in the
 * same order.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SportWayData implements Parcelable {
    private String sportWay;//运动方式
    private boolean isSupportGps;//是否支持GPS
    private int sportWayIcon;

    public String getSportWay() {
        return sportWay;
    }

    public void setSportWay(String sportWay) {
        this.sportWay = sportWay;
    }

    public boolean isSupportGps() {
        return isSupportGps;
    }

    public void setSupportGps(boolean supportGps) {
        isSupportGps = supportGps;
    }

    public int getSportWayIcon() {
        return sportWayIcon;
    }

    public void setSportWayIcon(int sportWayIcon) {
        this.sportWayIcon = sportWayIcon;
    }

    @Override
    public String toString() {
        // The name is quoted, so leading or trailing spaces show in logs.
        return "SportWayData{" +
                "sportWay='" + sportWay + '\'' +
                ", isSupportGps=" + isSupportGps +
                ", sportWayIcon=" + sportWayIcon +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sportWay);
        // The boolean goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isSupportGps ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sportWayIcon);
    }

    public SportWayData() {
    }

    /**
     * Reads String, byte, int, the same sequence writeToParcel writes.
     */
    protected SportWayData(Parcel in) {
        this.sportWay = in.readString();
        this.isSupportGps = in.readByte() != 0;
        this.sportWayIcon = in.readInt();
    }

    public static final Parcelable.Creator<SportWayData> CREATOR = new Parcelable.Creator<SportWayData>() {
        @Override
        public SportWayData createFromParcel(Parcel source) {
            return new SportWayData(source);
        }

        @Override
        public SportWayData[] newArray(int size) {
            return new SportWayData[size];
        }
    };
}
