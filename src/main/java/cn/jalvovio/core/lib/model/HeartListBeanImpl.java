/*
 * Holds one page of heart entries and the paging counters that go with it, and can be carried
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: four ints, then the typed list of entries.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.HeartListBean;

import java.util.ArrayList;

public class HeartListBeanImpl implements HeartListBean {


    private int page_no;
    private int page_size;
    private int total;
    private int total_page;
    /**
     * May be null until getData, setData or the Parcel constructor gives it a value.
     */
    private ArrayList<HeartBeanImpl> data;

    @Override
    public int getPage_no() {
        return page_no;
    }

    @Override
    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    @Override
    public int getPage_size() {
        return page_size;
    }

    @Override
    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getTotal_page() {
        return total_page;
    }

    @Override
    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    @Override
    public ArrayList getData() {
        // Creates an empty list on first read, so getData never returns null, even after
        // setData(null) or a parcel that carried no list.
        if (data==null){
            data=new ArrayList<>();
        }
        return data;
    }

    @Override
    public void setData(ArrayList data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page_no);
        dest.writeInt(this.page_size);
        dest.writeInt(this.total);
        dest.writeInt(this.total_page);
        // For a null list, writeTypedList writes only a null marker, and createTypedArrayList then
        // reads back null, which getData turns into an empty list.
        dest.writeTypedList(this.data);
    }

    public HeartListBeanImpl() {
    }

    protected HeartListBeanImpl(Parcel in) {
        this.page_no = in.readInt();
        this.page_size = in.readInt();
        this.total = in.readInt();
        this.total_page = in.readInt();
        // Elements are always rebuilt as HeartBeanImpl through its CREATOR, whatever list type
        // setData was given.
        this.data = in.createTypedArrayList(HeartBeanImpl.CREATOR);
    }

    public static final Parcelable.Creator<HeartListBeanImpl> CREATOR = new Parcelable.Creator<HeartListBeanImpl>() {
        @Override
        public HeartListBeanImpl createFromParcel(Parcel source) {
            return new HeartListBeanImpl(source);
        }

        @Override
        public HeartListBeanImpl[] newArray(int size) {
            return new HeartListBeanImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
