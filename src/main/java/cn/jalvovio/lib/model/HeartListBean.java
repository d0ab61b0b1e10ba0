/*
 * Parcelable page of HeartBean records: total count, total pages, page number and page size
 * alongside the ArrayList of records.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 查询心率列表信息
 **/
public interface HeartListBean extends Parcelable {

    public int getTotal();

    public void setTotal(int total);

    public int getTotal_page();

    public void setTotal_page(int total_page);

    public void setPage_no(int page_no);

    public int getPage_no();

    public void setPage_size(int page_size);

    public int getPage_size();

    public void setData(ArrayList<HeartBean> data);

    public ArrayList<HeartBean> getData();
}
