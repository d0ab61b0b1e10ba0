/*
 * Describes one selectable sport way, as SportWayAdapter displays it. It holds a per-minute
 * fat-burn figure, a type number, an icon URL, a name and a GPS flag. The getters getIcon, getName
 * and getIs_gps differ in name from the fields icon_url, type_name and gps. It is Parcelable and
 * is nested in SportWayItem's list.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SportWayDetail implements Parcelable {
    //mei_degreasing	float	每分钟燃烧脂肪	3.5
    // type_no	int	运动方式种类ID	1
    // icon_url	string	icon
    // type_name	string	运动方式名称	跑步
    // gps	int	是否支持gps上传 0 不支持； 1 支持	1

    private double mei_degreasing = 3.5;
    private int type_no;
    private String icon_url;
    private String type_name;
    private int gps;

    /**
     * Returns 3.5 for an object made with the no-argument constructor until the setter changes it.
     * An object rebuilt from a Parcel takes the written value instead, because the constructor
     * read overwrites the field initializer.
     */
    public double getMei_degreasing() {
        return mei_degreasing;
    }

    public void setMei_degreasing(double mei_degreasing) {
        this.mei_degreasing = mei_degreasing;
    }

    public int getType_no() {
        return type_no;
    }

    public void setType_no(int type_no) {
        this.type_no = type_no;
    }

    public String getIcon() {
        return icon_url;
    }

    public void setIcon(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getName() {
        return type_name;
    }

    public void setName(String type_name) {
        this.type_name = type_name;
    }

    /**
     * Returns the raw int; SportWayAdapter shows its GPS badge only when this equals 1.
     */
    public int getIs_gps() {
        return gps;
    }

    public void setIs_gps(int gps) {
        this.gps = gps;
    }

    /**
     * The parcel layout is double, int, String, String, int, and the Parcel constructor below
     * reads the same sequence. Keep both in step when fields change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mei_degreasing);
        dest.writeInt(this.type_no);
        dest.writeString(this.icon_url);
        dest.writeString(this.type_name);
        dest.writeInt(this.gps);
    }

    public SportWayDetail() {
    }

    @Override
    public String toString() {
        return "SportWayDetail{" +
                "mei_degreasing=" + mei_degreasing +
                ", type_no=" + type_no +
                ", icon_url='" + icon_url + '\'' +
                ", type_name='" + type_name + '\'' +
                ", gps=" + gps +
                '}';
    }

    /**
     * Mirrors writeToParcel. Null icon_url or type_name values come back as null.
     */
    protected SportWayDetail(Parcel in) {
        this.mei_degreasing = in.readDouble();
        this.type_no = in.readInt();
        this.icon_url = in.readString();
        this.type_name = in.readString();
        this.gps = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SportWayItem's createTypedArrayList calls this to rebuild each list element.
     */
    public static final Creator<SportWayDetail> CREATOR = new Creator<SportWayDetail>() {
        @Override
        public SportWayDetail createFromParcel(Parcel source) {
            return new SportWayDetail(source);
        }

        @Override
        public SportWayDetail[] newArray(int size) {
            return new SportWayDetail[size];
        }
    };
}
