/*
 * Wraps a list of ElderWearInfoImpl records so the list can be parcelled as one object. Only the
 * list is stored and parcelled; the device and paging values shown in the sample have no fields
 * here.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderWearInfoList;

import java.util.ArrayList;

public class ElderWearInfoListImpl implements ElderWearInfoList {
    /**
     * device_no : 1
     * data : [{"wear_state":"WEARING","behavior_state":"","remark":""}]
     * total : 3
     * total_page : 4
     * page_no : 1
     * page_size : 1
     */

    private ArrayList<ElderWearInfoImpl> data;

    /**
     * Creates an empty list on first access when none is set. The stored list itself is returned,
     * so changes to it change this object.
     */
    public ArrayList getData() {
        if (data == null) {
            data = new ArrayList<ElderWearInfoImpl>();

        }
        return data;
    }

    /**
     * Stores the raw list unchecked, null included. Its elements need to be ElderWearInfoImpl,
     * because the Parcel constructor rebuilds them with that type's CREATOR.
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
        // Writes the size, then each element. A null list is read back as null, and getData then
        // replaces it with an empty list.
        dest.writeTypedList(this.data);
    }

    public ElderWearInfoListImpl() {
    }

    protected ElderWearInfoListImpl(Parcel in) {
        this.data = in.createTypedArrayList(ElderWearInfoImpl.CREATOR);
    }

    public static final Parcelable.Creator<ElderWearInfoListImpl> CREATOR = new Parcelable.Creator<ElderWearInfoListImpl>() {
        @Override
        public ElderWearInfoListImpl createFromParcel(Parcel source) {
            return new ElderWearInfoListImpl(source);
        }

        @Override
        public ElderWearInfoListImpl[] newArray(int size) {
            return new ElderWearInfoListImpl[size];
        }
    };
}
