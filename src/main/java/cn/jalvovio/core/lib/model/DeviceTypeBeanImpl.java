/*
 * Holds one device type entry (numeric id, name, logo, description and sort order) with plain
 * accessors and Parcelable support. writeToParcel and the Parcel constructor handle the five
 * fields in the same order: an int, three strings, then an int.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.DeviceTypeBean;

public class DeviceTypeBeanImpl implements DeviceTypeBean {

    private int id;
    private String type_name;
    private String logo;
    private String type_desc;
    private int sort_no;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType_desc() {
        return type_desc;
    }

    public void setType_desc(String type_desc) {
        this.type_desc = type_desc;
    }

    public int getSort_no() {
        return sort_no;
    }

    public void setSort_no(int sort_no) {
        this.sort_no = sort_no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type_name);
        dest.writeString(this.logo);
        dest.writeString(this.type_desc);
        dest.writeInt(this.sort_no);
    }

    /**
     * Leaves the ints at 0 and the strings null until the setters run.
     */
    public DeviceTypeBeanImpl() {
    }

    protected DeviceTypeBeanImpl(Parcel in) {
        this.id = in.readInt();
        this.type_name = in.readString();
        this.logo = in.readString();
        this.type_desc = in.readString();
        this.sort_no = in.readInt();
    }

    /**
     * The Parcelable mechanism looks this up to rebuild instances through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DeviceTypeBeanImpl> CREATOR = new Parcelable.Creator<DeviceTypeBeanImpl>() {
        @Override
        public DeviceTypeBeanImpl createFromParcel(Parcel source) {
            return new DeviceTypeBeanImpl(source);
        }

        @Override
        public DeviceTypeBeanImpl[] newArray(int size) {
            return new DeviceTypeBeanImpl[size];
        }
    };
}
