/*
 * Holds one alert record and makes it Parcelable: device identifiers, a creation time, a position
 * string, longitude and latitude as doubles, and a data source string. writeToParcel and the
 * Parcel constructor use an order unrelated to the declaration order, so the two must be edited
 * together.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.ElderAlertBean;

public class ElderAlertBeanImpl implements ElderAlertBean {

    private String device_sn;
    private String device_no;
    private long create_time;
    private String position;
    /**
     * Longitude and latitude are kept as separate doubles and sit at opposite ends of the Parcel
     * layout, with latitude second and longitude last.
     */
    private double longitude;
    private double latitude;
    private String data_source;

    @Override
    public String getDevice_sn() {
        return device_sn;
    }

    @Override
    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    @Override
    public String getDevice_no() {
        return device_no;
    }

    @Override
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    @Override
    public long getCreate_time() {
        return create_time;
    }

    @Override
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public String getPosition() {
        return position;
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.create_time);
        dest.writeDouble(this.latitude);
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeString(this.position);
        dest.writeString(this.data_source);
        dest.writeDouble(this.longitude);
    }

    public ElderAlertBeanImpl() {
    }

    /**
     * Called by CREATOR; reads the same seven values in the same order writeToParcel wrote them.
     */
    protected ElderAlertBeanImpl(Parcel in) {
        this.create_time = in.readLong();
        this.latitude = in.readDouble();
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.position = in.readString();
        this.data_source = in.readString();
        this.longitude = in.readDouble();
    }

    /**
     * The Parcelable mechanism uses this to rebuild ElderAlertBeanImpl instances and arrays.
     */
    public static final Creator<ElderAlertBeanImpl> CREATOR = new Creator<ElderAlertBeanImpl>() {
        @Override
        public ElderAlertBeanImpl createFromParcel(Parcel source) {
            return new ElderAlertBeanImpl(source);
        }

        @Override
        public ElderAlertBeanImpl[] newArray(int size) {
            return new ElderAlertBeanImpl[size];
        }
    };
}
