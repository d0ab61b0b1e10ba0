/*
 * Holds one emergency contact of an elder device (id, name, mobile) and carries it across Parcel
 * boundaries. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderContactBean;

/**
 * 老人设备的紧急联系人
 */
public class ElderContactBeanImpl implements ElderContactBean {
    /**
     * id : 1
     * name : 张三
     * mobile : 13800000000
     */

    private int id;
    private String name;
    private String mobile;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, mobile must match the reading constructor; changing one side
        // without the other mixes up the fields.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
    }

    public ElderContactBeanImpl() {
    }

    /**
     * Reads in the exact order writeToParcel wrote; strings written as null come back as null.
     */
    protected ElderContactBeanImpl(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ElderContactBeanImpl> CREATOR = new Parcelable.Creator<ElderContactBeanImpl>() {
        @Override
        public ElderContactBeanImpl createFromParcel(Parcel source) {
            return new ElderContactBeanImpl(source);
        }

        @Override
        public ElderContactBeanImpl[] newArray(int size) {
            return new ElderContactBeanImpl[size];
        }
    };
}
