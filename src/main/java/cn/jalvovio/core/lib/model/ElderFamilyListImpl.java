/*
 * Wraps a list of ElderFamilyImpl records so the whole list can cross a Parcel as one object.
 * writeToParcel writes the list, and the Parcel constructor rebuilds each element through
 * ElderFamilyImpl.CREATOR.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderFamilyList;

import java.util.ArrayList;

public class ElderFamilyListImpl implements ElderFamilyList {
    /**
     * data : [{"start_time":"00:00","repeat_type":0,"remind_type":1,"id":1,"start_at":0,"content":"测试"}]
     */

    private ArrayList<ElderFamilyImpl> data;

    /**
     * Creates an empty list on the first call when none is set, so callers never get null. The
     * stored list itself is returned, so adding to it changes this object.
     */
    public ArrayList getData() {
        if (data == null) {
            data = new ArrayList<ElderFamilyImpl>();
        }
        return data;
    }

    /**
     * Stores the raw list as given, null included. Its elements need to be ElderFamilyImpl,
     * because unparcelling rebuilds each one with that type's CREATOR.
     */
    public void setData(ArrayList dataList) {
        this.data = dataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list size, then each element's own writeToParcel output.
        dest.writeTypedList(this.data);
    }

    public ElderFamilyListImpl() {
    }

    protected ElderFamilyListImpl(Parcel in) {
        this.data = in.createTypedArrayList(ElderFamilyImpl.CREATOR);
    }

    public static final Parcelable.Creator<ElderFamilyListImpl> CREATOR = new Parcelable.Creator<ElderFamilyListImpl>() {
        @Override
        public ElderFamilyListImpl createFromParcel(Parcel source) {
            return new ElderFamilyListImpl(source);
        }

        @Override
        public ElderFamilyListImpl[] newArray(int size) {
            return new ElderFamilyListImpl[size];
        }
    };
}
