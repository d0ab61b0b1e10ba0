/*
 * Carries one page of device results as a Parcelable: page number, page size, total item count,
 * total page count and the device beans of that page. writeToParcel and the Parcel constructor
 * handle those five values in the same order.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.DeviceListBean;

import java.util.ArrayList;

public class DeviceListBeanImpl implements DeviceListBean {

    private int page_no;
    private int page_size;
    private int total;
    private int total_page;
    private ArrayList<DeviceBeanImpl> data;

    protected DeviceListBeanImpl(Parcel in) {
        this.page_no = in.readInt();
        this.page_size = in.readInt();
        this.total = in.readInt();
        this.total_page = in.readInt();
        // createTypedArrayList returns null when a null list was written, so data can be null
        // after unparcelling; getData covers that case.
        this.data = in.createTypedArrayList(DeviceBeanImpl.CREATOR);
    }

    public DeviceListBeanImpl() {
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

    @Override
    public ArrayList getData() {
        if(null == data){
            data = new ArrayList<DeviceBeanImpl>();
        }
        return data;
    }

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
        // Each element is written with its own writeToParcel and no class name, so elements must
        // be DeviceBeanImpl instances for DeviceBeanImpl.CREATOR to read them back correctly.
        dest.writeTypedList(this.data);
    }

    public static final Creator<DeviceListBeanImpl> CREATOR = new Creator<DeviceListBeanImpl>() {
        @Override
        public DeviceListBeanImpl createFromParcel(Parcel source) {
            return new DeviceListBeanImpl(source);
        }

        @Override
        public DeviceListBeanImpl[] newArray(int size) {
            return new DeviceListBeanImpl[size];
        }
    };

}
