/*
 * Holds a record of an id, two int type codes and three strings, and moves it through an Android
 * Parcel. The setters or the Parcel constructor fill it. writeToParcel and that constructor must
 * keep the same mixed order of strings and ints. ElderFamilyListImpl rebuilds its elements through
 * this class's CREATOR.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderFamilyBean;

public class ElderFamilyImpl implements ElderFamilyBean {
    /**
     * start_time : 00:00
     * repeat_type : 0
     * remind_type : 1
     * id : 1
     * start_at : 0
     * content : "测试"
     */

    private String start_time;
    private int repeat_type;
    private int remind_type;
    private int id;
    private String start_at;
    private String content;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(int repeat_type) {
        this.repeat_type = repeat_type;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is start_time, repeat_type, remind_type, id, start_at, content. A null string is
     * written as null and read back as null, so unset strings survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start_time);
        dest.writeInt(this.repeat_type);
        dest.writeInt(this.remind_type);
        dest.writeInt(this.id);
        dest.writeString(this.start_at);
        dest.writeString(this.content);
    }

    public ElderFamilyImpl() {
    }

    /**
     * Must read string, int, int, int, string, string in that order. Reading an int where a string
     * was written throws off every value after it.
     */
    protected ElderFamilyImpl(Parcel in) {
        this.start_time = in.readString();
        this.repeat_type = in.readInt();
        this.remind_type = in.readInt();
        this.id = in.readInt();
        this.start_at = in.readString();
        this.content = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<ElderFamilyImpl> CREATOR = new Parcelable.Creator<ElderFamilyImpl>() {
        @Override
        public ElderFamilyImpl createFromParcel(Parcel source) {
            return new ElderFamilyImpl(source);
        }

        @Override
        public ElderFamilyImpl[] newArray(int size) {
            return new ElderFamilyImpl[size];
        }
    };
}
