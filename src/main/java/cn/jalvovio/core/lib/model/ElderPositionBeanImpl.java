/*
 * Holds one location record: device identifiers, city, latitude and longitude, a position string,
 * a source string and a long creation time. It passes this record through an Android Parcel.
 * writeToParcel and the Parcel constructor share one order: three strings, two doubles, two
 * strings, then a long. ElderPositionsListBeanImpl rebuilds its list elements through this class's
 * CREATOR.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderPositionBean;

public class ElderPositionBeanImpl implements ElderPositionBean {


    /**
     * device_no : 1
     * data_source : ANDROID_LOCATE
     * create_time : 86403
     */

    private String device_sn;
    private String device_no;
    private String city;
    /**
     * Latitude and longitude default to 0.0 when never set. That cannot be told apart from a real
     * coordinate of 0.
     */
    private double latitude;
    private double longitude;
    private String position;
    private String data_source;
    private long create_time;

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getData_source() {
        return data_source;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes device_sn, device_no and city, then latitude and longitude as doubles, then position
     * and data_source, and create_time last as a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeString(this.city);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.position);
        dest.writeString(this.data_source);
        dest.writeLong(this.create_time);
    }

    public ElderPositionBeanImpl() {
    }

    /**
     * Mirrors writeToParcel type for type. Reading latitude as a string, or create_time as an int,
     * would misread every field after it.
     */
    protected ElderPositionBeanImpl(Parcel in) {
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.city = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.position = in.readString();
        this.data_source = in.readString();
        this.create_time = in.readLong();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<ElderPositionBeanImpl> CREATOR = new Parcelable.Creator<ElderPositionBeanImpl>() {
        @Override
        public ElderPositionBeanImpl createFromParcel(Parcel source) {
            return new ElderPositionBeanImpl(source);
        }

        @Override
        public ElderPositionBeanImpl[] newArray(int size) {
            return new ElderPositionBeanImpl[size];
        }
    };
}
