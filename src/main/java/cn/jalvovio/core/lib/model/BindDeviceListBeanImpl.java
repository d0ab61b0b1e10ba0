/*
 * Holds one page of bound devices together with the paging counters that came with it, and carries
 * them across a Parcel. The counters are stored as set; nothing here derives total_page from total
 * and page_size or checks page_no against it.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.BindDeviceListBean;

import java.util.ArrayList;

public class BindDeviceListBeanImpl implements BindDeviceListBean {
    private int page_no;
    private int page_size;
    private int total;
    private int total_page;
    private ArrayList<BindDeviceBeanImpl> data;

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

    /**
     * Creates an empty list on the first call when none is set, so callers never get null, even
     * after setData(null) or a parcel round trip that restored a null list.
     */
    @Override
    public ArrayList getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Raw type: elements should be BindDeviceBeanImpl, since the Parcel constructor rebuilds them
     * with that class's CREATOR.
     */
    @Override
    public void setData(ArrayList data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page_no);
        dest.writeInt(this.page_size);
        dest.writeInt(this.total);
        dest.writeInt(this.total_page);
        // Written straight from the field, not through getData(), so a null list is parcelled as
        // null rather than as an empty list.
        dest.writeTypedList(this.data);
    }

    public BindDeviceListBeanImpl() {
    }

    protected BindDeviceListBeanImpl(Parcel in) {
        this.page_no = in.readInt();
        this.page_size = in.readInt();
        this.total = in.readInt();
        this.total_page = in.readInt();
        this.data = in.createTypedArrayList(BindDeviceBeanImpl.CREATOR);
    }

    public static final Parcelable.Creator<BindDeviceListBeanImpl> CREATOR = new Parcelable.Creator<BindDeviceListBeanImpl>() {
        @Override
        public BindDeviceListBeanImpl createFromParcel(Parcel source) {
            return new BindDeviceListBeanImpl(source);
        }

        @Override
        public BindDeviceListBeanImpl[] newArray(int size) {
            return new BindDeviceListBeanImpl[size];
        }
    };
}
