/*
 * Holds one entry with an int order, an img string and desc and desc_en texts, exposed through the
 * BindGuideBean getters and setters. It is Parcelable, writing and reading the four fields in the
 * sequence order, img, desc, desc_en, and CREATOR rebuilds an instance from that stream.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.BindGuideBean;

public class BindGuideBeanImpl implements BindGuideBean {
    /**
     * order is stored as given; nothing in this class sorts entries by it or checks it for gaps or
     * duplicates.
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads the same four values in this exact sequence, so a change to
        // one side must be made to the other.
        dest.writeInt(this.order);
        dest.writeString(this.img);
        dest.writeString(this.desc);
        dest.writeString(this.desc_en);
    }

    public BindGuideBeanImpl() {
    }

    protected BindGuideBeanImpl(Parcel in) {
        this.order = in.readInt();
        this.img = in.readString();
        this.desc = in.readString();
        this.desc_en = in.readString();
    }

    public static final Parcelable.Creator<BindGuideBeanImpl> CREATOR = new Parcelable.Creator<BindGuideBeanImpl>() {
        @Override
        public BindGuideBeanImpl createFromParcel(Parcel source) {
            return new BindGuideBeanImpl(source);
        }

        @Override
        public BindGuideBeanImpl[] newArray(int size) {
            return new BindGuideBeanImpl[size];
        }
    };
}
