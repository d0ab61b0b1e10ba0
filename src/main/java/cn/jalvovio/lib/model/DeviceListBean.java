/*
 * Paged list of DeviceBean entries, holding total, page count, page size and page number. It is
 * the payload of MiaoDeviceListListener. Unlike BindDeviceListBean, its setData is typed.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

public interface DeviceListBean extends Parcelable {

     int getTotal();

     int getTotal_page();

     ArrayList<DeviceBean> getData();

     int getPage_size();

     int getPage_no();

     void setTotal(int total);

     void setTotal_page(int total_page);

     void setData(ArrayList<DeviceBean> data);

     void setPage_size(int page_size);

     void setPage_no(int page_no);
}
