/*
 * Carries one page of alert records as a Parcelable, together with the total count, total page
 * count, current page number and page size. The list comes first in the Parcel layout, followed by
 * the four ints, and the constructor reads them back in that order.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.ElderAlertsListBean;

import java.util.ArrayList;

public class ElderAlertsListBeanImpl implements ElderAlertsListBean {

    private int total;
    private int total_page;
    private int page_no;
    private int page_size;
    private ArrayList<ElderAlertBeanImpl> elderAlertBeanArrayList;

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
    public ArrayList getElderAlertBeanArrayList() {
        if(elderAlertBeanArrayList == null){
            elderAlertBeanArrayList = new ArrayList<ElderAlertBeanImpl>();
        }
        return elderAlertBeanArrayList;
    }

    @Override
    public void setElderAlertBeanArrayList(ArrayList elderAlertBeanArrayList) {
        this.elderAlertBeanArrayList = elderAlertBeanArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.elderAlertBeanArrayList);
        dest.writeInt(this.total);
        dest.writeInt(this.total_page);
        dest.writeInt(this.page_no);
        dest.writeInt(this.page_size);
    }

    public ElderAlertsListBeanImpl() {
    }

    protected ElderAlertsListBeanImpl(Parcel in) {
        // Returns null if a null list was written; the getter later substitutes an empty list in
        // that case.
        this.elderAlertBeanArrayList = in.createTypedArrayList(ElderAlertBeanImpl.CREATOR);
        this.total = in.readInt();
        this.total_page = in.readInt();
        this.page_no = in.readInt();
        this.page_size = in.readInt();
    }

    public static final Creator<ElderAlertsListBeanImpl> CREATOR = new Creator<ElderAlertsListBeanImpl>() {
        @Override
        public ElderAlertsListBeanImpl createFromParcel(Parcel source) {
            return new ElderAlertsListBeanImpl(source);
        }

        @Override
        public ElderAlertsListBeanImpl[] newArray(int size) {
            return new ElderAlertsListBeanImpl[size];
        }
    };
}
