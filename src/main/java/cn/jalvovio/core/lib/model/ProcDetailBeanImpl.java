/*
 * Describes one step of a procedure: its position, an image reference and two description strings.
 * It can be passed through an Android Parcel, where the order is one int followed by three
 * strings.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ProcDetailBean;

public class ProcDetailBeanImpl implements ProcDetailBean {


    /**
     * Position of this step; defaults to 0 when never set.
     */
    private int order;
    private String img;
    private String desc;
    private String desc_en;

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String getDesc_en() {
        return desc_en;
    }

    @Override
    public void setDesc_en(String desc_en) {
        this.desc_en = desc_en;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four values in the same sequence; reordering either
        // side alone would swap fields on read.
        dest.writeInt(this.order);
        dest.writeString(this.img);
        dest.writeString(this.desc);
        dest.writeString(this.desc_en);
    }

    public ProcDetailBeanImpl() {
    }

    /**
     * Null strings written by writeString come back as null here.
     */
    protected ProcDetailBeanImpl(Parcel in) {
        this.order = in.readInt();
        this.img = in.readString();
        this.desc = in.readString();
        this.desc_en = in.readString();
    }

    public static final Parcelable.Creator<ProcDetailBeanImpl> CREATOR = new Parcelable.Creator<ProcDetailBeanImpl>() {
        @Override
        public ProcDetailBeanImpl createFromParcel(Parcel source) {
            return new ProcDetailBeanImpl(source);
        }

        @Override
        public ProcDetailBeanImpl[] newArray(int size) {
            return new ProcDetailBeanImpl[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
