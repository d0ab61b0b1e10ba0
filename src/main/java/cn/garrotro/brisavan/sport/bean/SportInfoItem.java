/*
 * Describes one activity entry within a day. It holds a name, id, times, distance, calories,
 * speed, image and GPS URLs, a type code, and the device serial, device number and data source it
 * came from. It is Parcelable, so SportMainBean can nest a list of these in its own parcel. The
 * twelve fields are written and read back in one fixed order.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SportInfoItem implements Parcelable{

    private String items_name;
    private int times;
    /**
     * Stored as a whole number, while calories and speed are doubles; a caller holding a
     * fractional distance must convert it before calling setDistance.
     */
    private int distance;
    private String image_url;
    private int items_id;
    private String gps_url;

    private double calories;
    /**
     * Nothing in this class checks the code, so any int is stored and parcelled unchanged.
     */
    private int type;//0:运动方式 ;1:吃饭 2：上台阶；96：游泳；97：走路；5：跑步
    private double speed;
    private String device_sn;//设备序列号
    private String device_no;//设备类型
    private String data_source;//数据来源

    public String getItems_name() {
        return items_name;
    }

    public void setItems_name(String items_name) {
        this.items_name = items_name;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getItems_id() {
        return items_id;
    }

    public void setItems_id(int items_id) {
        this.items_id = items_id;
    }

    public String getGps_url() {
        return gps_url;
    }

    public void setGps_url(String gps_url) {
        this.gps_url = gps_url;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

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
     * This order defines the parcel layout: String, int, int, String, int, String, double, int,
     * double, then three Strings. The constructor below must read the same sequence. A mismatch
     * shifts every later value; for example, reading speed before type would consume type's int
     * plus half of speed's bytes as one double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.items_name);
        dest.writeInt(this.times);
        dest.writeInt(this.distance);
        dest.writeString(this.image_url);
        dest.writeInt(this.items_id);
        dest.writeString(this.gps_url);
        dest.writeDouble(this.calories);
        dest.writeInt(this.type);
        dest.writeDouble(this.speed);
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeString(this.data_source);
    }

    public SportInfoItem() {
    }

    /**
     * Mirrors writeToParcel field for field. String fields that were null when written come back
     * as null.
     */
    protected SportInfoItem(Parcel in) {
        this.items_name = in.readString();
        this.times = in.readInt();
        this.distance = in.readInt();
        this.image_url = in.readString();
        this.items_id = in.readInt();
        this.gps_url = in.readString();
        this.calories = in.readDouble();
        this.type = in.readInt();
        this.speed = in.readDouble();
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.data_source = in.readString();
    }

    /**
     * Besides direct use, SportMainBean's createTypedArrayList calls this to rebuild each element
     * of sport_items.
     */
    public static final Creator<SportInfoItem> CREATOR = new Creator<SportInfoItem>() {
        @Override
        public SportInfoItem createFromParcel(Parcel source) {
            return new SportInfoItem(source);
        }

        @Override
        public SportInfoItem[] newArray(int size) {
            return new SportInfoItem[size];
        }
    };

}
