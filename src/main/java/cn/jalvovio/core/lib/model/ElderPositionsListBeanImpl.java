/*
 * Holds one page of location records plus four paging counters, all parcelled together. The list
 * is written first and the four ints after it. The Parcel constructor reads them back in that
 * order and rebuilds each element through ElderPositionBeanImpl.CREATOR. The counters are stored
 * as given and are not compared with the list size.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderPositionsListBean;

import java.util.ArrayList;

public class ElderPositionsListBeanImpl implements ElderPositionsListBean {

    /**
     * total : 13
     * total_page : 13
     * page_no : 1
     * page_size : 1
     */

    private int total;
    private int total_page;
    private int page_no;
    private int page_size;
    private ArrayList<ElderPositionBeanImpl> elderPositionBeanArrayList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getPage_no() {
        return page_no;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    /**
     * Creates an empty list on first access when none is set, so callers never see null. The
     * returned list is the stored field.
     */
    public ArrayList getElderPositionBeanArrayList() {
        if (elderPositionBeanArrayList == null) {
            elderPositionBeanArrayList = new ArrayList<ElderPositionBeanImpl>();
        }
        return elderPositionBeanArrayList;
    }

    /**
     * Stores the raw list as given. A null value is kept until the next getter call replaces it
     * with an empty list.
     */
    public void setElderPositionBeanArrayList(ArrayList elderPositionBeanArrayList) {
        this.elderPositionBeanArrayList = elderPositionBeanArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list must go first because the constructor reads it first, and total, total_page,
     * page_no and page_size follow. For example, a page with two positions writes a count of 2,
     * both records, then the four counters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.elderPositionBeanArrayList);
        dest.writeInt(this.total);
        dest.writeInt(this.total_page);
        dest.writeInt(this.page_no);
        dest.writeInt(this.page_size);
    }

    public ElderPositionsListBeanImpl() {
    }

    /**
     * Reading the ints before the list would take list data as counters.
     */
    protected ElderPositionsListBeanImpl(Parcel in) {
        this.elderPositionBeanArrayList = in.createTypedArrayList(ElderPositionBeanImpl.CREATOR);
        this.total = in.readInt();
        this.total_page = in.readInt();
        this.page_no = in.readInt();
        this.page_size = in.readInt();
    }

    public static final Parcelable.Creator<ElderPositionsListBeanImpl> CREATOR = new Parcelable.Creator<ElderPositionsListBeanImpl>() {
        @Override
        public ElderPositionsListBeanImpl createFromParcel(Parcel source) {
            return new ElderPositionsListBeanImpl(source);
        }

        @Override
        public ElderPositionsListBeanImpl[] newArray(int size) {
            return new ElderPositionsListBeanImpl[size];
        }
    };
}
