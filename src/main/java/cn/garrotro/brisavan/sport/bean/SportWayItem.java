/*
 * Wraps a list of SportWayDetail entries so the whole list can be parcelled as one object. The
 * list goes out through writeTypedList and is rebuilt element by element through
 * SportWayDetail.CREATOR.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SportWayItem implements Parcelable {

    private List<SportWayDetail> items;

    public List<SportWayDetail> getItems() {
        return items;
    }

    /**
     * Accepts an ArrayList although the field is a List. The reference is stored as given, not
     * copied.
     */
    public void setItems(ArrayList<SportWayDetail> items) {
        this.items = items;
    }


    @Override
    public String toString() {
        return "SportWayItem{" +
                ", items=" + items.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public SportWayItem() {
    }

    /**
     * Returns an ArrayList; a null list written by writeTypedList reads back as null.
     */
    protected SportWayItem(Parcel in) {
        this.items = in.createTypedArrayList(SportWayDetail.CREATOR);
    }

    public static final Creator<SportWayItem> CREATOR = new Creator<SportWayItem>() {
        @Override
        public SportWayItem createFromParcel(Parcel source) {
            return new SportWayItem(source);
        }

        @Override
        public SportWayItem[] newArray(int size) {
            return new SportWayItem[size];
        }
    };
}
