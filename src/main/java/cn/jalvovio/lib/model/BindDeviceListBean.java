/*
 * Paged list of BindDeviceBean, holding total, page count, page size and page number.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

public interface BindDeviceListBean extends Parcelable {

    int getTotal();

    int getTotal_page();

    ArrayList<BindDeviceBean> getData();

    int getPage_size();

    int getPage_no();

    void setTotal(int total);

    void setTotal_page(int total_page);

    /**
     * Takes a raw ArrayList, so element types are unchecked at compile time; pass BindDeviceBean
     * items to keep getData correct.
     */
    void setData(ArrayList data);

    void setPage_size(int page_size);

    void setPage_no(int page_no);
}
