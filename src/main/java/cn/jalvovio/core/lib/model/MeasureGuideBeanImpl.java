/*
 * Describes one step of a measuring guide: its position, an image reference and two description
 * strings. It can be passed through an Android Parcel, where the write and read order is one int
 * followed by three strings.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.MeasureGuideBean;

public class MeasureGuideBeanImpl implements MeasureGuideBean {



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
        // The constructor below reads the values back in this exact order, so any field added here
        // must be added there at the same place.
        dest.writeInt(this.order);
        dest.writeString(this.img);
        dest.writeString(this.desc);
        dest.writeString(this.desc_en);
    }

    public MeasureGuideBeanImpl() {
    }

    /**
     * writeString and readString carry nulls through, so unset strings come back as null rather
     * than empty.
     */
    protected MeasureGuideBeanImpl(Parcel in) {
        this.order = in.readInt();
        this.img = in.readString();
        this.desc = in.readString();
        this.desc_en = in.readString();
    }

    public static final Parcelable.Creator<MeasureGuideBeanImpl> CREATOR = new Parcelable.Creator<MeasureGuideBeanImpl>() {
        @Override
        public MeasureGuideBeanImpl createFromParcel(Parcel source) {
            return new MeasureGuideBeanImpl(source);
        }

        @Override
        public MeasureGuideBeanImpl[] newArray(int size) {
            return new MeasureGuideBeanImpl[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
